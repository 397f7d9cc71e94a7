/*
 * Receives callback intents from the WeChat Open SDK, acts on the response and then closes.
 * onCreate reads the app id and channel from manifest metadata, builds the IWXAPI and hands it the
 * launching intent; onNewIntent does the same for later intents. The SDK calls onResp, which logs
 * failures by request type. On a successful auth response it passes the authorization code to
 * getUserInfoFromServer. That method posts the code and app id to a login service through
 * HttpReqWrapper. onResp ends by finishing the activity, so each instance handles one response.
 */
package com.jalveren.goldtoadfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalveren.platform.util.HttpReq;
import com.jalveren.platform.util.HttpReqWrapper;
import com.jalveren.platform.util.PkgUtils;
import com.jalveren.platform.util.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "pu_WXPayEntryActivity";

    /**
     * Created in onCreate; onNewIntent uses it without a null check, so it relies on onCreate
     * having run first.
     */
    private IWXAPI api;

    /**
     * Read in onCreate, once the base context is attached, before it is passed to createWXAPI.
     */
    private String appId;

    /**
     * Holds the decimal text of the integer channel metadata value.
     */
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate");
        // Must be set before createWXAPI below and before getUserInfoFromServer, which sends it in
        // the request body.
        appId = Utils.getMetaData(this, "WX_APP_ID_KEY");
        channel = String.valueOf(PkgUtils.getAppMetaDataInt(this, "JALVEREN_CHANNEL_SRC_KEY"));

        // The third argument is the SDK's signature-check flag, passed here as false.
        api = WXAPIFactory.createWXAPI(this, appId, false);

        Log.w(TAG, "api1->"+api.toString());

        try {
            // handleIntent returns false when the intent is not an SDK callback; the activity then
            // finishes at once. If handleIntent throws, the exception is only printed and the
            // activity stays open.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // launching intent.
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.w(TAG, "api2->"+api.toString());
    }

    /**
     * Requests sent from WeChat to the app are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.w(TAG, "wx resp code -> "+baseResp.errCode);

        // Any errCode other than ERR_OK, such as a user cancel or a denial, takes this branch,
        // which only logs by request type.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            // 请求失败
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    // This log is posted 500 ms later on the main looper, so it runs after
                    // finish() at the end of onResp has already been called.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.w(TAG, "微信授权失败回调");
                        }
                    }, 500);
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    Log.w(TAG, "微信分享失败回调");
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    Log.w(TAG, "微信支付失败回调");
                    break;
                default:
                    break;
            }
        }else {// 请求成功
            Log.w(TAG, "wx resp type -> "+baseResp.getType());
            // 通过respType判断请求类型
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    Log.w(TAG, "wxen -> getAccessToken() ");
                    // The cast relies on the type check of this case, since only send-auth
                    // responses carry this type.
                    String code = ((SendAuth.Resp) baseResp).code;
                    Log.w(TAG, "code -> received");
                    getUserInfoFromServer(code);
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    Log.w(TAG, "微信分享成功回调");
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    Log.w(TAG, "微信支付成功回调");
                    break;
                default:
                    break;
            }
        }
        Log.w(TAG, "->finish");
        // Reached on both success and failure paths, including unknown response types.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "->onDestroy");
        finish();
    }

    /**
     * Wraps the code and app id in a JSON object, URL-encodes it as UTF-8 into the dataInfo header
     * and tags the request with service wechatLogin. URLEncoder turns quotes, braces and colons
     * into percent escapes, for example { into %7B, and turns spaces into +.
     */
    private void getUserInfoFromServer(String code){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",code);
            jsonObject.put("appId",appId);

            Map<String,String> headMap = new HashMap<>();
            headMap.put("service", "wechatLogin");
            headMap.put("dataInfo", URLEncoder.encode(String.valueOf(jsonObject), "utf-8"));

            HttpReqWrapper.getInstance().httpPostRequest(this, "https://api.example/userCheck", headMap, new HttpReq.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String message) {
                    Log.w(TAG, "onSuccess---");
                    try {
                        // The reply must hold an integer code and a data string that itself
                        // contains JSON, so data is parsed a second time. getInt and getString
                        // throw JSONException on a missing key. Because data is read before code
                        // is checked, a reply without data fails even when code is nonzero.
                        JSONObject jsonObject = new JSONObject(message);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("data");
                        JSONObject data = new JSONObject(msg);
                        Log.w(TAG, "code---"+code);
                        // Only code 0 copies the user fields; any missing field throws
                        // JSONException and stops the copy partway.
                        if(code == 0){
                            JSONObject object = new JSONObject();
                            object.put("accessToken",data.getString("access_token"));
                            object.put("expires_in",data.getString("expires_in"));
                            object.put("refresh_token",data.getString("refresh_token"));
                            object.put("openid",data.getString("openid"));
                            object.put("scope",data.getString("scope"));
                            object.put("nickname",data.getString("nickname"));
                            object.put("sex",data.getString("sex"));
                            object.put("province",data.getString("province"));
                            object.put("city",data.getString("city"));
                            object.put("country",data.getString("country"));
                            object.put("headimgurl",data.getString("headimgurl"));
                            object.put("privilege",data.getString("privilege"));
                            object.put("unionid",data.getString("unionid"));
                            String channelValue = String.valueOf(PkgUtils.getAppMetaDataInt(WXPayEntryActivity.this,"JALVEREN_CHANNEL_SRC_KEY"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code, String msg) {

                }
            }, true);
        }catch (Exception e){
            // Catches failures from building the JSON or from the UTF-8 encoding; the request is
            // then not sent.
            e.printStackTrace();
        }

    }

}
