/*
 * Calls the SDK methods that the game's scripts reach through JavascriptJavaBridge.invokeSDKMethod
 * (login, pay, logout, sublogin, exit and initSDK) and reads each answer from the JniComm callback
 * kept in EngineLog. Login tests run against a loopback PlatformServer on the port the manifest
 * URL names and check the cached user and the stored login channel. The DKPlatform channel SDK is
 * shadowed by ChannelAnswers where a test has to control its init and pay answers.
 */
package com.selletia.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.jalveren.fyplatform.jsb.JavascriptJavaBridge;
import com.jalveren.host.EngineLog;
import com.jalveren.host.PlatformServer;
import com.jalveren.platform.sdk.FYCacheUserManager;
import com.jalveren.platform.util.SharedPreferencesUtil;
import com.jalveren.testing.AppStart;
import com.jalveren.testing.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JalverenSDKImplTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Only the tests that need the platform server set this; stopServer closes it, because every
     * test takes the same port from the manifest and the next one must be able to bind it again.
     */
    private PlatformServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Calls the SDK as the scripts do and returns what comes back to them under that method's name. */
    private static JSONObject call(String method, String json) {
        JavascriptJavaBridge.invokeSDKMethod(method, json);
        // The recorded call has the form "JniComm.callNativeMethodAyscResp(login, {...})", so the
        // JSON is everything after the first ", " up to the closing parenthesis.
        String answer = Await.engineCall("JniComm.callNativeMethodAyscResp(" + method + ",");
        return JSON.parseObject(answer.substring(answer.indexOf(", ") + 2, answer.length() - 1));
    }

    @Test
    public void accountGuestAndAutoLoginAnswerLoginAndCacheTheUser() throws Exception {
        server = PlatformServer.start(Await.platformPort());
        AppStart.start();

        // The server registers an unknown account on its first login, so this creates alice with
        // password "secret".
        JSONObject account = call("login", "{\"loginMode\":2,\"account\":\"alice\",\"password\":\"secret\"}");
        assertEquals(0, account.getIntValue("code"));
        JSONObject data = account.getJSONObject("msg").getJSONObject("data");
        assertEquals("alice", data.getString("account"));
        // The cache keeps the uid under "userid", along with the password as given.
        JSONObject cached = JSON.parseObject(FYCacheUserManager.getCacheUserInfo());
        assertEquals(data.getString("uid"), cached.getString("userid"));
        assertEquals("secret", cached.getString("password"));
        assertEquals("10014", SharedPreferencesUtil.getData(app, "channelId_loginType"));
        // No log line may contain the password.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret")));

        // Mode 3 sends no credentials and must come back as the cached user, with the same uid.
        JSONObject auto = call("login", "{\"loginMode\":3}");
        assertEquals(data.getString("uid"), auto.getJSONObject("msg").getJSONObject("data").getString("uid"));

        // A wrong password still gives outer code 0, because the server did answer; its own error
        // code 2 sits in msg.code, and the cached user stays alice.
        JSONObject wrong = call("login", "{\"loginMode\":2,\"account\":\"alice\",\"password\":\"nope\"}");
        assertEquals(0, wrong.getIntValue("code"));
        assertEquals(2, wrong.getJSONObject("msg").getIntValue("code"));
        assertEquals("alice", JSON.parseObject(FYCacheUserManager.getCacheUserInfo()).getString("account"));

        // With no account given, the server registers "guest" plus the next uid, and the cache
        // switches to that guest.
        JSONObject guest = call("login", "{\"loginMode\":1}");
        String guestAccount = guest.getJSONObject("msg").getJSONObject("data").getString("account");
        assertTrue(guestAccount.startsWith("guest"));
        assertEquals(guestAccount, JSON.parseObject(FYCacheUserManager.getCacheUserInfo()).getString("account"));
    }

    @Test
    public void unreachableServerAnswersStatusOneWithErrorMsg() {
        // No server is running here, so the login request fails before any answer: outer code 1
        // with a non-empty errorMsg.
        AppStart.start();
        JSONObject answer = call("login", "{\"loginMode\":2,\"account\":\"bob\",\"password\":\"pw\"}");
        assertEquals(1, answer.getIntValue("code"));
        assertTrue(answer.getJSONObject("msg").getString("errorMsg").length() > 0);
    }

    @Test
    public void unpaidPayFailsExitAnswersAndLogoutSubloginAnswerNothing() {
        AppStart.start();
        // Without the ChannelAnswers shadow the pay call answers code 1; the item name goes in as
        // Base64 of its UTF-8 bytes.
        JSONObject pay = call("pay", "{\"userId\":\"1\",\"itemType\":1,\"itemPrice\":6,\"orderNo\":\"A1\","
                + "\"notifyUrl\":\"\",\"point\":\"p1\",\"itemName\":\"" + base64("金币") + "\"}");
        assertEquals(1, pay.getIntValue("code"));

        JavascriptJavaBridge.invokeSDKMethod("logout", "{}");
        JavascriptJavaBridge.invokeSDKMethod("sublogin", "{}");
        // Exit answers code 0 even with an empty argument string, and the empty log after it means
        // that no further engine call followed its answer.
        assertEquals(0, call("exit", "").getIntValue("code"));
        assertTrue(EngineLog.calls().isEmpty());
    }

    private static String base64(String text) {
        // NO_WRAP leaves out line breaks, so the text fits inside one JSON string value.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The channel SDK as it answers when it cannot start, or when the player has paid. (One shadow: the
     * tests that use it share a sandbox, and with it the SDK's singleton.)
     */
    @Implements(DKPlatform.class)
    public static class ChannelAnswers {
        /**
         * Each test sets this before starting the activity; every init call answers
         * {"function_code": initCode}.
         */
        static int initCode;
        /**
         * Holds the props of the most recent pay-center call so that the test can inspect what was
         * sent.
         */
        static GamePropsInfo paid;

        @Implementation
        protected void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode mode, IDKSDKCallBack callback) {
            callback.onResponse("{\"function_code\":" + initCode + "}");
        }

        @Implementation
        protected void invokePayCenterActivity(Activity activity, GamePropsInfo propsInfo, Object reserved1,
                                               Object reserved2, IDKSDKCallBack callback) {
            paid = propsInfo;
            // Always answers status 3010, which the pay test expects to come back to the scripts
            // as code 0.
            callback.onResponse("{\"function_status_code\":3010}");
        }
    }

    @Test
    @Config(shadows = ChannelAnswers.class)
    public void paidOrderReachesThePayCenterWithItsLastElevenCharacters() {
        ChannelAnswers.initCode = 5001;
        AppStart.start();
        JSONObject pay = call("pay", "{\"userId\":\"1\",\"itemType\":1,\"itemPrice\":6,\"orderNo\":\"ORDER-2026-0000123\","
                + "\"notifyUrl\":\"\",\"point\":\"p1\",\"itemName\":\"" + base64("金币") + "\"}");

        assertEquals(0, pay.getIntValue("code"));
        // "ORDER-2026-0000123" has 18 characters, and its last 11 are "026-0000123"; the title
        // arrives decoded from Base64, and the price 6 as "6.0".
        assertEquals("026-0000123", ChannelAnswers.paid.getUserData());
        assertEquals("金币", ChannelAnswers.paid.getTitle());
        assertEquals("6.0", ChannelAnswers.paid.getPrice());
    }

    @Test
    @Config(shadows = ChannelAnswers.class)
    public void initSdkAnswersOneForAnotherCode() {
        ChannelAnswers.initCode = 5002;
        AppStart.start();
        // Init code 5002, unlike 5001 in the pay test, makes initSDK answer code 1.
        assertEquals(1, call("initSDK", "").getIntValue("code"));
    }
}
