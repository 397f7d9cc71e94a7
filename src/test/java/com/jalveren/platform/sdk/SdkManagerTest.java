/*
 * Starts the app in a fresh-process state, then checks the JSON that SdkManager.getNativeInfo
 * builds (version strings, source ids, app name, an empty location city) and how
 * SdkManager.getNetworkType reads the shadowed connectivity service.
 */
package com.jalveren.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void nativeInfoAndNetworkType() {
        AppStart.start();
        JSONObject info = JSON.parseObject(SdkManager.getNativeInfo());
        assertEquals("2.8.1", info.getString("versionString"));
        assertEquals("2.8", info.getString("versionCode"));
        assertEquals("10014", info.getString("source"));
        assertEquals("10014", info.getString("paySource"));
        assertEquals("Game Client", info.getString("appName"));
        assertEquals("", info.getJSONObject("location").getString("city"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network set as the active one must give network type 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, SdkManager.getNetworkType());
        // With no active network the expected type is 0, so the earlier Wi-Fi answer must not
        // carry over to this call.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, SdkManager.getNetworkType());
    }
}
