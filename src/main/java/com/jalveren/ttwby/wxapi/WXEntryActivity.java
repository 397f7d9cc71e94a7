/*
 * Handles what the WeChat SDK delivers back to this package: login grants, share results and
 * payment results, then finishes. Each intent, from onCreate or onNewIntent, goes through
 * IWXAPI.handleIntent into onResp, which branches first on errCode and then on the command type. A
 * granted login starts the access-token request with WxLoginCallback, share and pay outcomes
 * become PlatformEvents on EventBus, and a failed login queues an AuthRetryTask.
 */
package com.jalveren.ttwby.wxapi;

import app.event.PlatformEvent;
import app.model.ResultInfo;
import app.util.ConfigUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import sdk.wechat.WxAuthManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String logTag = "thr_wxen_eg";
    /**
     * Computed when the instance is constructed, before onCreate runs.
     */
    String channelSrc = String.valueOf(ConfigUtil.getValue(getParent(), "JALVEREN_CHANNEL_SRC_KEY"));

    /**
     * Public, so code outside this activity can read the id and secret.
     */
    public static final String wxAppId = "YOUR_WX_APP_ID";
    public static final String wxAppSecret = "YOUR_WX_APP_SECRET";

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w(logTag, "onCreate");
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        Log.w(logTag, "api1->" + wxApi.toString());

        try {
            // If the SDK does not recognize the intent, nothing is dispatched and the activity
            // finishes at once; a thrown exception is printed and leaves it open.
            if (!wxApi.handleIntent(getIntent(), this)) {
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent for a reused instance before the new callback is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        Log.w(logTag, "api2->" + wxApi.toString());
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.w(logTag, "wx resp code -> " + resp.errCode);
        // Success posts ResultInfo code 0 and failure code 1, under event 102 for share or 103 for
        // pay; a login result is never posted here.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.w(logTag, "wx resp type -> " + resp.getType());
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        //用户同意
                        Log.w(logTag, "wxen -> getAccessToken() ");
                        WxAuthManager.getInstance().getAccessToken(this, resp, new WxLoginCallback(this), wxAppId, wxAppSecret);
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Log.w(logTag, "微信分享成功回调");
                        EventBus.getDefault().post(new PlatformEvent(new ResultInfo(0, "wx share successfully"), 102));
                        break;
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        Log.w(logTag, "微信支付成功回调");
                        EventBus.getDefault().post(new PlatformEvent(new ResultInfo(0, "wx pay successfully"), 103));
                        break;

                }
                break;
            default:
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // For a failed login, the retry work is delayed 500 ms on the main looper
                        // while this activity is already told to finish below.
                        new Handler(getMainLooper()).postDelayed(new AuthRetryTask(this), 500);
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Log.w(logTag, "微信分享失败回调");
                        EventBus.getDefault().post(new PlatformEvent(new ResultInfo(1, "wx share failed"), 102));
                        break;
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        Log.w(logTag, "微信支付失败回调");
                        EventBus.getDefault().post(new PlatformEvent(new ResultInfo(1, "wx pay failed"), 103));
                        break;

                }
                break;
        }
        Log.w(logTag, "->finish");
        // Every response finishes the activity, even a command type with no case.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(logTag, "->onDestroy");
        finish();
    }
}
