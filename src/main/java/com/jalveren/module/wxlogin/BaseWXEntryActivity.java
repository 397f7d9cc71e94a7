/*
 * Receives the WeChat SDK's callback intents and turns an authorization reply into a login with
 * the game's own server. onCreate and onNewIntent pass each intent to IWXAPI.handleIntent, which
 * calls back onReq or onResp. onResp sorts the reply by error code and message type, then closes
 * the activity. A successful authorization hands its code to loginAPI, which posts it with device
 * and channel data and forwards the server reply to the JavaScript side as a "login" result.
 * Denied, cancelled and unrecognised replies go to wxLoginFail instead, and each step also sends a
 * tracking event through TrackingDevice.
 */
package com.jalveren.module.wxlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;
import com.jalveren.platform.applog.TrackingDevice;
import com.jalveren.platform.config.UrlConfig;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.ApkSignUtils;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.HttpUtil;
import com.jalveren.platform.util.PUHWDeviceUtils;
import com.jalveren.platform.util.PkgUtils;
import com.jalveren.platform.util.RandomUtil;
import com.jalveren.platform.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "pu_BaseWXEntryActivity";
    /**
     * Built in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first.
     */
    private IWXAPI api;
    /**
     * Compared against resp.getType() in onResp; after ERR_OK only this type is acted on, and the
     * reply is then cast to SendAuth.Resp.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
    /**
     * Read from meta-data in onCreate; it stays empty until then.
     */
    public String appId = "";
    /**
     * Set to this instance in onCreate and used as the Context for UrlConfig and for tracking
     * inside the HTTP callback of loginAPI.
     */
    Activity activity;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.w(TAG,"onCreate");
        appId = Utils.getMetaData(this,"WX_APP_ID_KEY");
        // The last argument false turns off the SDK's signature check for this api object.
        api = WXAPIFactory.createWXAPI(this, appId, false);
        Log.w(TAG, "api1->" + api.toString());
        activity = this;
        try {
            // handleIntent returns false when the SDK cannot dispatch the intent, and the activity
            // then closes at once. An exception here is only printed, which leaves the activity
            // open.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback before it is dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.w(TAG, "api2->" + api.toString());
    }

    @Override
    public void onReq(BaseReq req) {
        Log.w(TAG, "wx resp code -> " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.w(TAG, "wx resp code -> " + resp.errCode);
        int errCode = resp.errCode;
        int type = resp.getType();
        // Example: errCode ERR_OK with type 1 tracks weixinLoginSuccess and calls loginAPI, while
        // ERR_OK with any other type does nothing more. Denied, cancelled and any other codes all
        // report the same -100 failure through wxLoginFail.
        switch (errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                wxLoginFail();
                Log.w(TAG, "onResp  ERR_AUTH_DENIED,code ==" + resp.errCode);
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (type) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //拿到了微信返回的code
                        String code = ((SendAuth.Resp)resp).code;
                        Log.i(TAG, "code:------> received");
                        // The tracking callback is empty, so the login request below does not wait
                        // on this event.
                        TrackingDevice.trackingDeviceAPI(this, "weixinLoginSuccess","","10001", new FYSDK.Callback() {
                            @Override
                            public void onResult(ResultBase resultBase) {

                            }
                        });
                        //请求登录接口
                        loginAPI(code);

                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                wxLoginFail();
                break;
            case 19:
                //解析微信小程序的返回
                String extMsg = ((WXLaunchMiniProgram.Resp)resp).extMsg;
                break;
            default:
                Log.w(TAG, "onResp  otherfailed,code ==" + resp.errCode);
                wxLoginFail();
                break;
        }

        //此处用来关闭微信客户端返回SDK时的界面
        Log.w(TAG, "->finish");
        // Runs after every branch, including the login branch, so the entry screen closes as soon
        // as the reply has been dispatched.
        finish();
    }

    /**
     * Posts the authorization code to the URL from UrlConfig.getBaseConfigUrl and forwards the
     * reply to JavaScript under "login". Most fields are fixed placeholders. The varying inputs
     * are the channel source id, the app ids, device model and id, network type, operator,
     * version, APK signature and a random nickname.
     */
    private void loginAPI(String code){
        Log.w(TAG, "BaseWXEntryActivity === loginBefore");
        TrackingDevice.trackingDeviceAPI(this, "loginBefore","","10001", new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase resultBase) {

            }
        });
        String loginurl = UrlConfig.getBaseConfigUrl(activity);
        Log.i(TAG, "login url= " + loginurl);

        try{
            // The channel source id is stored as an integer meta-data value and sent as its
            // decimal string, for example 3 becomes "3".
            String channel_SourceId = String.valueOf(PkgUtils.getAppMetaDataInt(this, "JALVEREN_CHANNEL_SRC_KEY"));
            String pu_appid = PUHWDeviceUtils.getMetaData(this,"JALVEREN_PHONEUAPPID_KEY");
            String wx_appId = PUHWDeviceUtils.getMetaData(this,"WX_APP_ID_KEY");
            String nickName = RandomUtil.getNickName();
            Log.i(TAG, "login channel_SourceId= " + channel_SourceId);
            Log.i(TAG, "login wx_appId= " + wx_appId);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("service", "login");
            params.put("uid", "0");
            params.put("account", "");
            params.put("password", "");
            params.put("sourceid", channel_SourceId);
            params.put("flag", "0");
            params.put("ucid", "0");
            params.put("ucusername", "");
            params.put("ucname", "");
            params.put("faceid", "");
            params.put("nickname", nickName);
            params.put("appid", "0");
            params.put("regtype", "0");
            params.put("model", Build.MANUFACTURER + "," + Build.MODEL);
            params.put("imei", DeviceUtil.getDeviceId(this));
            params.put("locX", ""); // 经度
            params.put("locY", ""); // 纬度
            params.put("province",""); // 省
            params.put("city", ""); // 市
            params.put("nettype", String.valueOf(PUHWDeviceUtils.getNetworktype(this)));

            params.put("plmnid", String.valueOf(PUHWDeviceUtils.getOperator(this)));
            params.put("version", PUHWDeviceUtils.getVersionName(getApplicationContext())); //游戏版本号
            params.put("status", "1");
            params.put("channelId", "10001");

            params.put("appSign", ApkSignUtils.getSignature(this));
            params.put("jalverenAppId", pu_appid);

            JSONObject dataInfo = new JSONObject();

            dataInfo.put("appId",wx_appId);
            dataInfo.put("code",code);
            // The WeChat app id and code travel as one JSON object, URL-encoded as UTF-8 into the
            // single dataInfo field, so {"appId":…,"code":…} is sent as %7B%22appId%22….
            String dataInfoStr = URLEncoder.encode(dataInfo.toJSONString(), "utf-8");
            params.put("dataInfo", dataInfoStr);

            // Only the key names are logged, so the code and device values stay out of the log.
            Log.i(TAG, "login params= " + params.keySet().toString());


            HttpUtil.post(loginurl, params, new HttpUtil.Callback() {
                @Override
                public void onResult(int statusCode, String content) {
                    Log.w(TAG, "login onResult: code->" + statusCode); // 回复中有密码，不输出
                    // A statusCode of 0 is HttpUtil's success case; any other value takes the else
                    // branch, with the raw content as the error message.
                    if (statusCode == 0) {
                        JSONObject jsonObject = JSON.parseObject(content);

                        Log.w(TAG, "login onResult: server code->" + jsonObject.getIntValue("code"));
                        // fastjson's getIntValue yields 0 when "code" is absent, so a reply
                        // without it takes the success branch.
                        if (jsonObject.getIntValue("code") == 0) {
                            JSONObject dataNode = jsonObject.getJSONObject("data");
                            String uid = dataNode.getString("uid");
                            TrackingDevice.trackingDeviceAPI(activity, "loginAfterSuccess",uid,"10001", new FYSDK.Callback() {
                                @Override
                                public void onResult(ResultBase resultBase) {

                                }
                            });
                        }else{
                            // The server's code is written to the static
                            // TrackingDevice.loginAfterFailCode just before the loginAfterFail
                            // event is sent; for example, server code 5 is stored as "5".
                            TrackingDevice.loginAfterFailCode =String.valueOf(jsonObject.getIntValue( "code"));
                            TrackingDevice.trackingDeviceAPI(activity, TrackingDevice.loginAfterFail,"","10001", new FYSDK.Callback() {
                                @Override
                                public void onResult(ResultBase resultBase) {

                                }
                            });
                        }

                        // Both server outcomes reach JavaScript with result 0 and the whole reply,
                        // so the script must read the server's own code to tell success from
                        // failure.
                        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(0, jsonObject)));
                    } else {

                        Log.w(TAG, "服务器获取数据失败---->" + content);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("errorMsg", content);
                        // A transport failure reports result 1 with the raw response text under
                        // errorMsg, not Base64 encoded.
                        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(1, jsonObject)));
                        //自有化登录失败日志
                        TrackingDevice.loginAfterFailCode = "1";
                        TrackingDevice.trackingDeviceAPI(BaseWXEntryActivity.this, TrackingDevice.loginAfterFail,"","10001", new FYSDK.Callback() {
                            @Override
                            public void onResult(ResultBase resultBase) {

                            }
                        });
                    }
                }
            });

        }catch (Exception e){
            // An exception while building the parameters is only printed, so no "login" result
            // reaches JavaScript for this attempt.
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed or cancelled authorization to JavaScript and to tracking. Every caller gets
     * the same errorCode -100 and message, whatever the SDK's errCode was.
     */
    private void wxLoginFail() {

        //自有化登录失败日志
        JSONObject error = new JSONObject();
        error.put("isThirdLogin", "yes");
        error.put("errorCode", -100);
        // The message is Base64 of its bytes in the platform default charset, with NO_WRAP so no
        // line breaks are added. The -200 and -300 errors in WxLoginCtrl use the same form.
        error.put("errorMsg", android.util.Base64.encodeToString("用户取消授权".getBytes(), android.util.Base64.NO_WRAP));
        JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(1, error)));

        // Stored as the string "-100" on TrackingDevice before the weixinLoginFail event is sent.
        TrackingDevice.weixinLoginFailCode = String.valueOf(-100);
        TrackingDevice.trackingDeviceAPI(BaseWXEntryActivity.this, TrackingDevice.weixinLoginFail, "", "10001", new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase resultBase) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "->onDestroy");
        finish();
    }

}
