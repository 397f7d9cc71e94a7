/*
 * Starts WeChat authorization and fetches a user's WeChat profile, refreshing tokens when needed.
 * loginByChannel registers the app and sends a SendAuth request, or reports error -200 to
 * JavaScript when WeChat is not installed. getUserInfo and refreshToken call each other through
 * asynchronous GET requests. An error reply from the profile endpoint triggers one refresh; the
 * refresh saves the new tokens to SharedPreferences and fetches the profile again without a
 * refresh token, so the chain runs at most twice. Each path ends by calling the given callback.
 */
package com.jalveren.module.wxlogin;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.HttpReq;
import com.jalveren.platform.util.HttpReqWrapper;
import com.jalveren.platform.util.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WxLoginCtrl {

    private static final String TAG = "pu_WxLoginCtrl";

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static WxLoginCtrl instance = null;

    /**
     * Replaced on every loginByChannel call, so it refers to the most recently registered app id.
     */
    public IWXAPI api;

    private WxLoginCtrl(){

    }

    public static synchronized WxLoginCtrl getInstance(){
        if(instance == null){
            instance = new WxLoginCtrl();
        }
        return instance;
    }

    /**
     * 微信登录
     * */
    public void loginByChannel(Activity activity,String wx_appId){
        // A new api object is created and registered on each call, with signature checking off.
        api = WXAPIFactory.createWXAPI(activity, wx_appId, false);
        api.registerApp(wx_appId);
        Log.w(TAG, "registerApp success:api ==>" + api.toString());
            //首先要判断手机有没安装微信
            if(api.isWXAppInstalled()){
                // The request carries WxConfig.SCOPE and STATE. Its reply is handled by an
                // IWXAPIEventHandler's onResp, such as the one in BaseWXEntryActivity, which acts
                // on login type 1.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = WxConfig.SCOPE;
                req.state = WxConfig.STATE;
                api.sendReq(req);
                Log.w(TAG, "scope ==>" + req.scope + ",state ==>" + req.state);
            }else{
                Log.w(TAG, WxConfig.NO_WX_APP);

                // Error -200 goes straight to JavaScript as result 1, with the message Base64
                // encoded like the -100 and -300 errors.
                JSONObject error = new JSONObject();
                error.put("isThirdLogin", "yes");
                error.put("errorCode", -200);
                error.put("errorMsg", android.util.Base64.encodeToString("用户未安装微信客户端".getBytes(), android.util.Base64.NO_WRAP));
                JavascriptJavaBridge.callJs("login", JavascriptJavaBridge.buildResult(new ResultBase(1, error)));
            }
    }






    /**
     * Fetches the profile with the given token. Any reply containing "errcode" is taken as a token
     * failure and passed to refreshToken, together with the same callback; after a refresh
     * (refresh_token null) it is reported as a failure instead. A failed request or reply reports
     * result 1 with errorMsg.
     */
    public static void getUserInfo(final Activity activity, final String appId, final String refresh_token, final String access_token, final String openid, final FYSDK.Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", access_token);
        params.put("openid", openid);

        HttpReqWrapper.getInstance().httpGetRequest(activity, WxConfig.WX_USERINFO_URL, params, new HttpReq.Callback() {

            @Override
            public void onSuccess(String data) {
                Log.w(TAG, "getUserInfo========->" + data);
                // Example: a first call with a stored refresh token and an expired access token
                // gets an errcode reply and goes to refreshToken. The follow-up call made there
                // passes null, so a second errcode reply ends in failResult(data).
                if (data.contains("errcode") && refresh_token == null) {
                    callback.onResult(failResult(data));
                } else if (data.contains("errcode")) {
                    refreshToken(activity, callback, appId, refresh_token);
                } else {
                    try {
                        JSONObject profile = JSON.parseObject(data);
                        String profileOpenid = profile.getString("openid");
                        String nickname = profile.getString("nickname");
                        // Removes backticks, carets, asterisks, apostrophes, square brackets,
                        // dots, curly quotes, pipes and hyphens, so "A.b-c" becomes "Abc". A
                        // missing nickname throws here and ends in failResult.
                        nickname = nickname.replaceAll("[`^*''\\[\\].‘”“’|-]", "");
                        Log.w(TAG, "nickname---->" + nickname);
                        String headimgurl = profile.getString("headimgurl");
                        String unionid = profile.getString("unionid");
                        // Only unionid is saved from the profile; the tokens themselves are saved
                        // by refreshToken.
                        SharedPreferencesUtil.saveData(activity, "unionid", unionid);
                        JSONObject jsonObject = new JSONObject();
                        // The callback receives result 0 with the stripped nickname, the avatar
                        // URL, openid as userID, the unionid and the fixed channelId "10001".
                        jsonObject.put("loginTypeTag", "accountLogin");
                        jsonObject.put("nickname", nickname);
                        jsonObject.put("icon", headimgurl);
                        jsonObject.put("userID", profileOpenid);
                        jsonObject.put("unionid", unionid);
                        jsonObject.put("channelId","10001");
                        callback.onResult(new ResultBase(0, jsonObject));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w(TAG, "error==>" + e.toString());
                        callback.onResult(failResult(e.toString()));
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(failResult(msg));
            }

            @Override
            public void onFinish() {

            }
        }, true);
    }




    /**
     * Exchanges refresh_token for new tokens at the WeChat refresh endpoint, then fetches the
     * profile again. It is package-private and reached from getUserInfo.
     */
    static void refreshToken(final Activity activity, final FYSDK.Callback callback, final String appId, String refresh_token) {
        Log.w(TAG, "refreshToken========->");
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refresh_token);


        HttpReqWrapper.getInstance().httpGetRequest(activity, WxConfig.WX_REFRESH_ACCESS_TOKEN_URL, params, new HttpReq.Callback() {

            @Override
            public void onSuccess(String data) {

                Log.w(TAG, "refreshToken========3333333->");
                if (data.contains("errcode")) {
                    // An error reply calls SharedPreferencesUtil.deleteData on the activity, then
                    // reports -300 with a Base64 message.
                    SharedPreferencesUtil.deleteData(activity);
                    JSONObject error = new JSONObject();
                    error.put("isThirdLogin", "yes");
                    error.put("errorCode", -300);
                    error.put("errorMsg", android.util.Base64.encodeToString("微信授权失效，请重新授权!".getBytes(), android.util.Base64.NO_WRAP));
                    callback.onResult(new ResultBase(1, error));
                } else {
                    try {
                        JSONObject tokens = JSON.parseObject(data);
                        String access_token = tokens.getString("access_token");
                        String refresh_token = tokens.getString("refresh_token");
                        String openid = tokens.getString("openid");
                        // The three values are saved before the profile request, so they stay
                        // stored even if that request then fails.
                        SharedPreferencesUtil.saveData(activity, "access_token", access_token);
                        SharedPreferencesUtil.saveData(activity, "refresh_token", refresh_token);
                        SharedPreferencesUtil.saveData(activity, "openid", openid);

                        // The profile fetched after a refresh goes to the caller's callback; it is
                        // not refreshed again.
                        getUserInfo(activity, appId, null, access_token, openid, callback);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w(TAG, "error==>" + e.toString());
                        callback.onResult(failResult(e.toString()));
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(failResult(msg));
            }

            @Override
            public void onFinish() {

            }
        }, true);

    }

    /**
     * Wraps a message as result 1. Unlike the -100, -200 and -300 errors, errorMsg here is the raw
     * text, not Base64, and there is no errorCode.
     */
    private static ResultBase failResult(String errorMsg) {
        JSONObject obj = new JSONObject();
        obj.put("errorMsg", errorMsg);
        return new ResultBase(1, obj);
    }
}
