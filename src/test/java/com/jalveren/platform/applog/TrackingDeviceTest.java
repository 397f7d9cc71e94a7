/*
 * Tests the device tracking call against a local PlatformServer. The first post for a tag sends a
 * form with category, tag, user, source, app id and game version, and answers code 0 through the
 * callback. A second post with the same tag sends nothing, and with no server running the callback
 * gets code 1 and an error message.
 */
package com.jalveren.platform.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalveren.host.PlatformServer;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingDeviceTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity and an
     * empty result list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<ResultBase> results = new ArrayList<>();

    @Test
    public void postsEachTagOnce() throws Exception {
        PlatformServer server = PlatformServer.start(Await.platformPort());
        try {
            TrackingDevice.trackingDeviceAPI(activity, "tag-once", "u1", "10014", results::add);
            Await.until(() -> results.size() == 1);
            assertEquals(0, results.get(0).getCode());

            Map<String, String> form = server.tracked().get(0);
            assertEquals("device", form.get("categroy"));
            assertEquals("tag-once", form.get("tag"));
            assertEquals("u1", form.get("userId"));
            assertEquals("10014", form.get("sourceId"));
            assertEquals("1001", form.get("jalverenAppId"));
            assertEquals("2.8.1", form.get("gameVersion"));

            // Same tag again: after a pause long enough for a request to arrive, neither a second
            // callback nor a second form may appear.
            TrackingDevice.trackingDeviceAPI(activity, "tag-once", "u1", "10014", results::add);
            Thread.sleep(300);
            Await.until(() -> true);
            assertEquals(1, results.size());
            assertEquals(1, server.tracked().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerGivesStatusOneWithErrorMsg() {
        TrackingDevice.trackingDeviceAPI(activity, "tag-unreachable", "", "", results::add);
        Await.until(() -> results.size() == 1);

        assertEquals(1, results.get(0).getCode());
        assertTrue(results.get(0).getMsg().getString("errorMsg").length() > 0);
    }
}
