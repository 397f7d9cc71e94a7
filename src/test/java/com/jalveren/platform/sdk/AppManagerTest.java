/*
 * Checks that the AppManager singleton keeps a value set by key, and that a set with a null value
 * or an empty key changes nothing.
 */
package com.jalveren.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void keepsSettingsAndRefusesEmptyKeyOrValue() {
        AppManager app = AppManager.getApp();
        app.set("volume", 7);
        assertEquals(7, app.get("volume"));

        app.set("volume", null);
        assertEquals(7, app.get("volume"));
        app.set("", "x");
        assertNull(app.get(""));
    }
}
