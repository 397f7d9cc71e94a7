/*
 * Tests FYHttpManager's GET and POST against a local PlatformServer, reading each answer from the
 * httpRespNative call made to the script engine. A POST of service=baseConfig returns code 0 with
 * data, and a GET of the same URL gets code 404. A request to a stopped server still answers with
 * the action, but with no response.
 */
package com.jalveren.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.host.PlatformServer;
import com.jalveren.testing.AppStart;
import com.jalveren.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FYHttpManagerTest {

    /**
     * Cuts the JSON argument out of an engine call, from just after the first ", " to just before
     * the closing parenthesis, so "JniComm.httpRespNative(cb-post, {...})" yields "{...}".
     */
    private static JSONObject answer(String call) {
        return JSON.parseObject(call.substring(call.indexOf(", ") + 2, call.length() - 1));
    }

    @Test
    public void getAndPostAnswerThroughHttpRespNativeAndAFailedRequestAnswersWithoutResponse() throws Exception {
        int port = Await.platformPort();
        PlatformServer server = PlatformServer.start(port);
        try {
            AppStart.start();
            String url = "http://127.0.0.1:" + port + "/platform/config";

            FYHttpManager.postMethod("cb-post", "{\"url\":\"" + url + "\",\"params\":\"service=baseConfig\",\"timeout\":3}");
            JSONObject posted = answer(Await.engineCall("JniComm.httpRespNative(cb-post"));
            assertEquals("cb-post", posted.getString("action"));
            assertEquals("cb-post", posted.getString("tag"));
            assertEquals(0, posted.getJSONObject("response").getIntValue("code"));
            assertEquals("1", posted.getJSONObject("response").getJSONObject("data").getString("gameId"));

            FYHttpManager.getMethod("cb-get", "{\"url\":\"" + url + "\"}");
            JSONObject got = answer(Await.engineCall("JniComm.httpRespNative(cb-get"));
            assertEquals(404, got.getJSONObject("response").getIntValue("code"));

            // The server is stopped first, so the 1-second request fails; finally calls stop once
            // more.
            server.stop();
            FYHttpManager.getMethod("cb-down", "{\"url\":\"" + url + "\",\"timeout\":1}");
            JSONObject down = answer(Await.engineCall("JniComm.httpRespNative(cb-down"));
            assertEquals("cb-down", down.getString("action"));
            assertNull(down.get("response"));
        } finally {
            server.stop();
        }
    }
}
