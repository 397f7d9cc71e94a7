/*
 * Tests FYQYKeFuManager on top of the Unicorn customer-service API. initQiyu with mode 2 opens
 * FYH5QYActivity with the URL and title, mode 3 sets service group 1024 and its title and then an
 * avatar, and mode 4 opens no page. setUserInfo passes Base64-decoded names to Unicorn, and logout
 * clears them.
 */
package com.jalveren.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.jalveren.fyplatform.AppActivity;
import com.jalveren.platform.activity.FYH5QYActivity;
import com.jalveren.testing.AppStart;
import com.jalveren.testing.Await;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FYQYKeFuManagerTest {

    /**
     * NO_WRAP keeps line breaks out of the result, so it fits inside the JSON strings built in the
     * tests.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void webModesOpenThePageAndModeThreeOpensTheService() {
        AppActivity activity = AppStart.start().get();

        FYQYKeFuManager.initQiyu(2, "https://kefu.example/help", "Help");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FYH5QYActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://kefu.example/help", page.getStringExtra("url"));
        assertEquals("Help", page.getStringExtra("title"));

        FYQYKeFuManager.initQiyu(3, "", "");
        assertEquals(1024L, Unicorn.getServiceGroupId());
        assertEquals("Game Client", Unicorn.getServiceTitle());
        // The avatar is set asynchronously, so the test waits for it instead of asserting at once.
        Await.until(() -> Unicorn.getServiceAvatar() != null);

        FYQYKeFuManager.initQiyu(4, "https://kefu.example/help", "Help");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userInfoCarriesTheDecodedNamesUntilLogout() {
        AppStart.start();
        FYQYKeFuManager.setUserInfo("{\"account\":\"acc9\"}"); // without the names: no crash
        FYQYKeFuManager.setUserInfo("{\"account\":\"acc9\",\"real_name\":\"" + base64("张三") + "\",\"mobile_phone\":\"138\","
                + "\"email\":\"a@b.c\",\"nickname\":\"" + base64("鱼王") + "\"}");

        assertNotNull(Unicorn.getUserInfo());
        assertEquals("acc9", Unicorn.getUserInfo().userId);
        // The names were sent Base64-encoded, and the user data must hold them decoded.
        assertTrue(Unicorn.getUserInfo().data.contains("\"value\":\"张三\""));
        assertTrue(Unicorn.getUserInfo().data.contains("\"value\":\"鱼王\""));

        FYQYKeFuManager.logout();
        assertNull(Unicorn.getUserInfo());
    }
}
