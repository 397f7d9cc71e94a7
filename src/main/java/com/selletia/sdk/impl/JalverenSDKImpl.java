/*
 * Connects the JalverenSDK entry points to the DKPlatform single-player SDK and to the game
 * server's login service. initSDK starts DKPlatform in pay mode. On function_code 5001 it also
 * calls bdgameInit and reports code 0 to the caller. login either hands off to WxLoginCtrl or
 * calls loginAPI, which posts a form to the configured URL, caches the returned user in
 * FYCacheUserManager and pushes the server reply to JavaScript through JavascriptJavaBridge. pay
 * and exit wrap DKPlatform calls and turn their responses into ResultBase codes: 0 for success, 1
 * for failure and 3 for a cancelled payment.
 */
package com.selletia.sdk.impl;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.Base64;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.DKCMMdoData;
import com.duoku.platform.single.item.GamePropsInfo;
import com.jalveren.module.wxlogin.WxLoginCtrl;
import com.jalveren.platform.JalverenSDK;
import com.jalveren.platform.applog.TrackingDevice;
import com.jalveren.platform.config.ConstantsChannelId;
import com.jalveren.platform.config.UrlConfig;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.FYCacheUserManager;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.ApkSignUtils;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.HttpUtil;
import com.jalveren.platform.util.PUHWDeviceUtils;
import com.jalveren.platform.util.PkgUtils;
import com.jalveren.platform.util.RandomUtil;
import com.jalveren.platform.util.SharedPreferencesUtil;
import com.jalveren.platform.util.Utils;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 多酷单机sdk 实现
 */
public class JalverenSDKImpl extends JalverenSDK {

    /**
     * Tag used by most log calls here; a few calls log with an empty tag instead.
     */
    private static final String TAG = "pu_baidu_JalverenSDKImpl";

    /**
     * 百度单机sdk初始化
     *
     * @param activity
     * @param argData
     * @param callback
     */
    @Override
    public void initSDK(final Activity activity, final String argData, final FYSDK.Callback callback) {
        // The outcome arrives asynchronously, so initSDK returns before callback is notified;
        // argData is not read, and if the response cannot be parsed the exception is only printed
        // and callback is not called.
        DKPlatform.getInstance().init(activity, true, DKPlatformSettings.SdkMode.SDK_PAY, new IDKSDKCallBack() {
            @Override
            public void onResponse(final String response) {
                Log.e(TAG, "initBaiDuDanJiSDK finish, " + response);
                try {
                    JSONObject result = JSON.parseObject(response);
                    // getIntValue gives 0 when function_code is absent, which falls to the default
                    // branch and reports code 1.
                    int initCode = result.getIntValue("function_code");
                    switch (initCode) {
                        case 5001:
                            //初始化 sdk
                            DKPlatform.getInstance().bdgameInit(activity, new IDKSDKCallBack() {

                                @Override
                                public void onResponse(final String initStatus) {
                                    Log.e("", "initBaiDuAds finish, " + initStatus);
                                }
                            });

                            // Success is reported right after bdgameInit is requested, without
                            // waiting for its callback, whose status is only logged.
                            JSONObject data_init_success = new JSONObject();
                            data_init_success.put("msg", "百度单机SDK init成功");
                            callback.onResult(new ResultBase(0, data_init_success));
                            break;
                        default:
                            Log.e("", "### 百度单机SDK INIT 失败， 错误码 : " + initCode);
                            JSONObject data_init_fail = new JSONObject();
                            data_init_fail.put("msg", "百度单机SDK init失败");
                            callback.onResult(new ResultBase(1, data_init_fail));
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 百度单机sdk 登录验证
     *
     * @param activity
     * @param argData
     * @param callback
     */
    @Override
    public void login(final Activity activity, final String argData, final FYSDK.Callback callback) {
        Log.w(TAG, "login"); // 日志中不输出密码
        // There is no try block in login, so an argData that fails to parse or lacks a usable
        // object throws straight to the caller.
        JSONObject jo = JSON.parseObject(argData);
        // Modes are compared as strings, so the integer loginMode becomes its decimal text; a
        // missing field becomes "0".
        String loginMode = String.valueOf(jo.getIntValue("loginMode")); // 登录方式
        Log.d(TAG, "loginMode = " + loginMode);

        // The tracking result is ignored; this call runs before either login branch.
        TrackingDevice.trackingDeviceAPI(activity, TrackingDevice.loginThirdInit, "", "", new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase result) {

            }
        });

        // callback is not used on this branch; the request is handed to WxLoginCtrl with the app
        // id read from metadata.
        if (loginMode.equals(FYSDK.LoginMode.MODE_WX_MAN)) {  //微信登录
            String wx_appId = Utils.getMetaData(activity, "WX_APP_ID_KEY");
            Log.d(TAG, "wx_appId = " + wx_appId);
            WxLoginCtrl.getInstance().loginByChannel(activity, wx_appId);

        } else {   //账号登录方式
            // argData is passed on unchanged; loginAPI parses it again and reports its result as a
            // "login" event through JavascriptJavaBridge.
            loginAPI(activity, argData, callback);
        }
    }

    /**
     * Does nothing and does not call callback.
     */
    @Override
    public void sublogin(Activity activity, String argData, FYSDK.Callback callback) {
    }

    /**
     * 百度单机sdk 登出
     *
     * @param activity
     * @param argData
     * @param callback
     */
    @Override
    public void logout(Activity activity, String argData, FYSDK.Callback callback) {
        // Only logs; no DKPlatform call is made and callback is not called.
        Log.w(TAG, "logout: argData->" + argData);
    }

    /**
     * 百度单机sdk 支付
     *
     * @param activity
     * @param argData
     * @param callback
     */
    @Override
    public void pay(final Activity activity, String argData, final FYSDK.Callback callback) {
        Log.w(TAG, "baidu pay: argData->" + argData);
        try {
            JSONObject jo = JSON.parseObject(argData);
            String userId = jo.getString("userId");
            // getInteger and getFloat return boxed values, so a missing itemType or itemPrice
            // throws on unboxing; the outer catch only prints it and callback is not called.
            int itemType = jo.getInteger("itemType");
            float itemPrice = jo.getFloat("itemPrice");
            String orderNo = jo.getString("orderNo");
            String notifyUrl = jo.getString("notifyUrl");
            String point = jo.getString("point");
            String name = jo.getString("itemName");
            // itemName arrives Base64-encoded; the decoded bytes are turned into a String with the
            // platform default charset.
            name = new String(Base64.decodeFast(name));//名字base64编码解码
            // Only the last 11 characters are kept, e.g. "ORD123456789012345" (18 characters)
            // becomes "56789012345"; numbers of 11 characters or fewer pass through unchanged, and
            // a null orderNo throws here.
            if (orderNo.length() > 11) {
                orderNo = orderNo.substring(orderNo.length() - 11);
            }
            Log.e(TAG, "#### truncatedOrderNo = " + orderNo);
            // The price goes in as text made from the float, so 6 becomes "6.0"; point is the
            // first constructor argument and the shortened orderNo the last.
            GamePropsInfo payInfo = new GamePropsInfo(point, String.valueOf(itemPrice), name, orderNo);
            // Both settings are applied again on every pay call, before the pay center is opened.
            payInfo.setThirdPay("qpfangshua");
            DKCMMdoData.setCardgameFlag(true);

            // The result comes back asynchronously in onResponse; the two null arguments are
            // passed as they are.
            DKPlatform.getInstance().invokePayCenterActivity(activity, payInfo, null, null, new IDKSDKCallBack() {
                @Override
                public void onResponse(final String response) {
                    Log.i(TAG, "baidu pay paramString = " + response);
                    JSONObject data = new JSONObject();
                    try {
                        JSONObject obj = JSON.parseObject(response);
                        // A missing function_status_code reads as 0 and falls to the failure
                        // branch.
                        int function_status_code = obj.getIntValue("function_status_code");
                        switch (function_status_code) {
                            case 3010:
                                //购买道具成功
                                data.put("msg", "pay success");
                                callback.onResult(new ResultBase(0, data));
                                break;
                            // Both codes are reported as a cancel with code 3, so the caller can
                            // tell a cancel from a failure, which is code 1.
                            case 3012:
                            case 3014:
                                data.put("msg", "pay cancel");
                                callback.onResult(new ResultBase(3, data));
                                break;
                            default:
                                //购买道具失败
                                Log.e("", "购买道具失败, 错误码 ：" + function_status_code);
                                data.put("msg", "pay fail");
                                callback.onResult(new ResultBase(1, data));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //购买道具失败
                        data.put("msg", "pay fail");
                        callback.onResult(new ResultBase(1, data));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 百度单机sdk 游戏退出
     *
     * @param argData
     * @param callback
     */
    @Override
    public void exit(final Activity activity, String argData, final FYSDK.Callback callback) {
        Log.w(TAG, "baidu exit: argData->" + argData);
        // The exit response text is only logged; whatever it holds, callback receives code 0.
        DKPlatform.getInstance().bdgameExit(activity, new IDKSDKCallBack() {

            @Override
            public void onResponse(final String response) {
                Log.e(TAG, "BaiDuDanJiSDKExit finish, " + response);
                JSONObject data = new JSONObject();
                data.put("msg", "baidu exit success");
                callback.onResult(new ResultBase(0, data));
            }
        });
    }

    /**
     * Runs the server login for account modes and reports the reply as a "login" event through
     * JavascriptJavaBridge.
     */
    private static void loginAPI(final Activity activity, String params, final FYSDK.Callback callback) {
        JSONObject jo = JSON.parseObject(params);
        String loginMode = String.valueOf(jo.getIntValue("loginMode"));
        String username = jo.getString("account");
        String password = jo.getString("password");
        //获取channelId
        final String channelId = ConstantsChannelId.getChannelIdFromLoginType(activity, loginMode);

        try {
            TrackingDevice.trackingDeviceAPI(activity, "loginBefore", "", channelId, new FYSDK.Callback() {
                @Override
                public void onResult(ResultBase result) {

                }
            });

            String nickname = RandomUtil.getNickName();
            // Auto mode ignores account and password from params and reads the user cached by an
            // earlier successful login below; if no cached record can be read, the exception is
            // caught at the end and no event is sent.
            if (loginMode.equals(FYSDK.LoginMode.MODE_ACCOUNT_AUTO)) { //账号自动登录
                Log.e(TAG, "loginAPI 账号自动登录");
                JSONObject cacheJsonInfo = JSON.parseObject(FYCacheUserManager.getCacheUserInfo());
                password = cacheJsonInfo.getString("password");
                nickname = cacheJsonInfo.getString("nickname");
                username = cacheJsonInfo.getString("account");
            } else if (loginMode.equals(FYSDK.LoginMode.MODE_VISITOR_REG)) { //游客登录

                // Visitor registration keeps the account from params but replaces the password
                // with a random one; the random nickname from above is kept, as in every mode
                // except auto.
                password = RandomUtil.getPassword();
            }
            Log.i(TAG, "loginAPI account= " + username);

            String url = UrlConfig.getBaseConfigUrl(activity);
            Log.i(TAG, "login url= " + url);

            String sourceid = String.valueOf(PkgUtils.getAppMetaDataInt(activity, "JALVEREN_CHANNEL_SRC_KEY"));
            String jalverenAppId = PUHWDeviceUtils.getMetaData(activity, "JALVEREN_PHONEUAPPID_KEY");

            // Many fields are fixed placeholders ("0" or empty); the rest carry the account,
            // password and nickname, device and network details, version, channel, signature and
            // app ids.
            Map<String, String> maps = new HashMap<String, String>();

            maps.put("service", "login");
            maps.put("uid", "0");
            maps.put("account", username);
            maps.put("password", password);
            maps.put("sourceid", sourceid);
            maps.put("flag", "0");
            maps.put("ucid", "0");
            maps.put("ucusername", "");
            maps.put("ucname", "");
            maps.put("faceid", "");
            maps.put("nickname", nickname);
            maps.put("appid", "0");
            maps.put("regtype", "0");

            //手机厂商和型号
            maps.put("model", android.os.Build.MANUFACTURER + "," + android.os.Build.MODEL);
            //设备号，当前所在位置对应的经纬度
            maps.put("imei", DeviceUtil.getDeviceId(activity));
            maps.put("locX", "");
            maps.put("locY", "");
            //当前所在的省编号，城市编号
            maps.put("province", "");
            maps.put("city", "");
            //所处网络环境的编号(接入类型)，运营商编号
            maps.put("nettype", String.valueOf(PUHWDeviceUtils.getNetworktype(activity)));
            maps.put("plmnid", String.valueOf(PUHWDeviceUtils.getOperator(activity)));
            //游戏版本，渠道，签名
            maps.put("version", PUHWDeviceUtils.getVersionName(activity.getApplicationContext()));
            maps.put("status", "1");
            maps.put("channelId", channelId);
            maps.put("appSign", ApkSignUtils.getSignature(activity));
            maps.put("jalverenAppId", jalverenAppId);//接入方appId
            maps.put("dataInfo", "");

            // 日志中不输出密码
            Map<String, String> logMaps = new HashMap<String, String>(maps);
            logMaps.remove("password");
            Log.i(TAG, "login params= " + logMaps.toString());
            HttpUtil.post(url, maps, new HttpUtil.Callback() {
                @Override
                public void onResult(int statusCode, String content) {
                    Log.w(TAG, "login onResult: code->" + statusCode); // 回复中有密码，不输出
                    // statusCode 0 is handled as a delivered reply whose own code field decides
                    // the result; any other value is handled as a transport failure whose content
                    // is forwarded as errorMsg.
                    if (statusCode == 0) {
                        JSONObject jo = JSON.parseObject(content);
                        int code = jo.getIntValue("code");
                        if (code == 0) {
                            JSONObject data = jo.getJSONObject("data");

                            String userid = data.getString("uid");
                            String password = data.getString("password");
                            String nickname = data.getString("nickname");
                            String accounts = data.getString("account");
                            JSONObject jsonData = new JSONObject();
                            // uid must be numeric text because it is stored as an int; a
                            // non-numeric uid throws inside this callback, which runs later and
                            // outside the outer try.
                            jsonData.put("userid", Integer.parseInt(userid));
                            jsonData.put("password", password);
                            jsonData.put("nickname", nickname);
                            jsonData.put("account", accounts);

                            // The cached record holds userid, password, nickname and account; the
                            // auto-login branch reads back password, nickname and account.
                            FYCacheUserManager.setCacheUserInfo(jsonData.toJSONString());
                            // Stores the channel of this successful login under the key
                            // channelId_loginType.
                            SharedPreferencesUtil.saveData(activity, "channelId_loginType", channelId);

                            TrackingDevice.trackingDeviceAPI(activity, "loginAfterSuccess", userid, channelId, new FYSDK.Callback() {
                                @Override
                                public void onResult(ResultBase result) {

                                }
                            });
                        } else {
                            // The failure code is set in a static field of TrackingDevice before
                            // the tracking call is made.
                            TrackingDevice.loginAfterFailCode = String.valueOf(jo.getIntValue("code"));
                            TrackingDevice.trackingDeviceAPI(activity, TrackingDevice.loginAfterFail, "", channelId, new FYSDK.Callback() {
                                @Override
                                public void onResult(ResultBase result) {

                                }
                            });
                        }
                        // The whole server reply is sent with an outer code of 0 whether or not
                        // the server's own code was 0, so JavaScript must check the inner code to
                        // know the result.
                        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(0, jo)));
                    } else {
                        Log.w(TAG, "服务器获取数据失败---->" + content);
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("errorMsg", content);
                        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(1, jsonData)));

                        // Transport failures are tracked with the fixed code "1".
                        TrackingDevice.loginAfterFailCode = "1";
                        TrackingDevice.trackingDeviceAPI(activity, TrackingDevice.loginAfterFail, "", channelId, new FYSDK.Callback() {
                            @Override
                            public void onResult(ResultBase result) {

                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised before the request is sent are only printed, so no "login" event
            // reaches JavaScript in that case.
            e.printStackTrace();
        }
    }

}
