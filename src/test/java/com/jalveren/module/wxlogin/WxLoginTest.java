package com.jalveren.module.wxlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;
import com.jalveren.host.PlatformServer;
import com.jalveren.host.WeChatApiServer;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.util.SharedPreferencesUtil;
import com.jalveren.testing.AppStart;
import com.jalveren.testing.Await;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final String userInfoUrl = WxConfig.WX_USERINFO_URL;
    private final String refreshUrl = WxConfig.WX_REFRESH_ACCESS_TOKEN_URL;
    private WeChatApiServer weChat;

    @Before
    public void pointWxConfigAtTheStandIn() throws Exception {
        weChat = WeChatApiServer.start();
        WxConfig.WX_USERINFO_URL = weChat.url("/sns/userinfo");
        WxConfig.WX_REFRESH_ACCESS_TOKEN_URL = weChat.url("/sns/oauth2/refresh_token");
    }

    @After
    public void restoreWxConfig() {
        WxConfig.WX_USERINFO_URL = userInfoUrl;
        WxConfig.WX_REFRESH_ACCESS_TOKEN_URL = refreshUrl;
        weChat.stop();
    }

    private static JSONObject loginAnswer() {
        String answer = Await.engineCall("JniComm.callNativeMethodAyscResp(login,");
        return JSON.parseObject(answer.substring(answer.indexOf(", ") + 2, answer.length() - 1));
    }

    private static SendAuth.Resp answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** The answer as WeChat sends it to the entry activity, which it starts afresh. */
    private Intent sentByWeChat(ComponentName entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = entry.getPackageName();
        args.targetClassName = entry.getClassName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void weChatLoginWithoutWeChatThenWeChatAnswersAtTheEntryActivity() throws Exception {
        PlatformServer server = PlatformServer.start(Await.platformPort());
        try {
            AppStart.start();
            JavascriptJavaBridge.invokeSDKMethod("login", "{\"loginMode\":4}");
            JSONObject noWeChat = loginAnswer();
            assertEquals(1, noWeChat.getIntValue("code"));
            assertEquals(-200, noWeChat.getJSONObject("msg").getIntValue("errorCode"));

            // WeChat answers at <package>.wxapi.WXEntryActivity, which BaseWXEntryActivity fills
            ComponentName entry = new ComponentName(app, "com.jalveren.fyplatform.wxapi.WXEntryActivity");
            assertEquals(BaseWXEntryActivity.class.getName(), app.getPackageManager().getActivityInfo(entry, 0).targetActivity);
            BaseWXEntryActivity activity = Robolectric.buildActivity(BaseWXEntryActivity.class,
                    sentByWeChat(entry, answer(BaseResp.ErrCode.ERR_OK, "wx-code-1"))).setup().get();
            assertTrue(activity.isFinishing());
            JSONObject ok = loginAnswer();
            assertEquals(0, ok.getIntValue("code"));
            JSONObject user = ok.getJSONObject("msg").getJSONObject("data");
            assertTrue(user.getString("account").startsWith("wx"));
            assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(user.getString("password"))));
            activity.onResp(answer(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
            assertEquals(user.getString("uid"), loginAnswer().getJSONObject("msg").getJSONObject("data").getString("uid"));

            for (int refused : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -5}) {
                activity.onResp(answer(refused, null));
                JSONObject failed = loginAnswer();
                assertEquals(1, failed.getIntValue("code"));
                assertEquals(-100, failed.getJSONObject("msg").getIntValue("errorCode"));
                assertEquals("用户取消授权", new String(Base64.decode(failed.getJSONObject("msg").getString("errorMsg"),
                        Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void profileIsCleanedAndAnExpiredTokenIsRefreshedOrTheAuthorisationCleared() throws Exception {
        Activity activity = AppStart.start().get();
        String[] tokens = weChat.authorize("openid-1", "`Big*Fish'[er]", "union-1");
        List<ResultBase> results = new ArrayList<>();

        WxLoginCtrl.getUserInfo(activity, "wx-app", tokens[1], tokens[0], "openid-1", results::add);
        Await.until(() -> results.size() == 1);
        assertEquals(0, results.get(0).getCode());
        assertEquals("BigFisher", results.get(0).getMsg().getString("nickname"));
        assertEquals("openid-1", results.get(0).getMsg().getString("userID"));
        assertEquals("union-1", SharedPreferencesUtil.getData(activity, "unionid"));

        // an expired access token: refreshed, and the profile reaches the callback
        WxLoginCtrl.getUserInfo(activity, "wx-app", tokens[1], "expired", "openid-1", results::add);
        Await.until(() -> results.size() == 2);
        assertEquals("BigFisher", results.get(1).getMsg().getString("nickname"));

        // the refresh token is no longer good either
        WxLoginCtrl.getUserInfo(activity, "wx-app", "revoked", "expired", "openid-1", results::add);
        Await.until(() -> results.size() == 3);
        assertEquals(1, results.get(2).getCode());
        assertEquals(-300, results.get(2).getMsg().getIntValue("errorCode"));
        assertEquals("", SharedPreferencesUtil.getData(activity, "unionid"));
    }

    @Test
    public void aProfileStillRefusedAfterARefreshOrAFailedRequestEndsInAFailure() throws Exception {
        Activity activity = AppStart.start().get();
        String[] tokens = weChat.authorize("openid-2", "Fish", "union-2");
        weChat.withdrawProfile("openid-2");
        List<ResultBase> results = new ArrayList<>();

        WxLoginCtrl.getUserInfo(activity, "wx-app", tokens[1], tokens[0], "openid-2", results::add);
        Await.until(() -> results.size() == 1);
        assertEquals(1, results.get(0).getCode());
        assertTrue(results.get(0).getMsg().getString("errorMsg").contains("48001"));

        String down;
        try (ServerSocket probe = new ServerSocket(0)) {
            down = "http://127.0.0.1:" + probe.getLocalPort() + "/sns";
        }
        WxConfig.WX_REFRESH_ACCESS_TOKEN_URL = down;
        WxLoginCtrl.getUserInfo(activity, "wx-app", tokens[1], "expired", "openid-2", results::add);
        Await.until(() -> results.size() == 2);
        assertEquals(1, results.get(1).getCode());

        WxConfig.WX_USERINFO_URL = down;
        WxLoginCtrl.getUserInfo(activity, "wx-app", tokens[1], tokens[0], "openid-2", results::add);
        Await.until(() -> results.size() == 3);
        assertEquals(1, results.get(2).getCode());
    }
}
