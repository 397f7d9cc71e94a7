/*
 * Checks that AppActivity passes each lifecycle callback, new intent, permission result and
 * activity result to the SDK hook of the same name, in the order Android delivers them.
 * RecordingHooks, installed as a shadow through @Config, replaces those hooks on JalverenSDK with
 * methods that only append a label to a static list. The test then compares that list with the
 * expected sequence.
 */
package com.jalveren.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.jalveren.fyplatform.AppActivity;
import com.jalveren.platform.JalverenSDK;
import com.jalveren.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LifecycleHooksTest.RecordingHooks.class)
public class LifecycleHooksTest {

    /** Records the SDK hooks that the bridge calls (JalverenSDKImpl keeps JalverenSDK's own). */
    @Implements(JalverenSDK.class)
    public static class RecordingHooks {
        /**
         * Static, so the shadow instances and the test share it; it outlives each test, so the
         * test clears it first.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation protected void onCreate(Activity a, String json) { calls.add("onCreate"); }
        @Implementation protected void onStart(Activity a, String json) { calls.add("onStart"); }
        @Implementation protected void onResume(Activity a, String json) { calls.add("onResume"); }
        @Implementation protected void onAttachedToWindow(Activity a, String json) { calls.add("onAttachedToWindow"); }
        @Implementation protected void onPause(Activity a, String json) { calls.add("onPause"); }
        @Implementation protected void onStop(Activity a, String json) { calls.add("onStop"); }
        @Implementation protected void onRestart(Activity a, String json) { calls.add("onRestart"); }
        @Implementation protected void onDestroy(Activity a, String json) { calls.add("onDestroy"); }

        @Implementation
        protected void onNewIntent(Activity a, String json, Intent intent) {
            calls.add("onNewIntent " + intent.getAction());
        }

        @Implementation
        protected void onActivityResult(Activity a, String json, Intent intent) {
            // Labels the call with the requestCode read from the JSON the bridge passes;
            // fastjson's getIntValue gives 0 when that key is absent.
            calls.add("onActivityResult " + JSON.parseObject(json).getIntValue("requestCode"));
        }

        @Implementation
        protected void onRequestPermissionsResult(Activity a, int reqCode, String[] permissions, int[] grantResults) {
            calls.add("onRequestPermissionsResult " + reqCode);
        }
    }

    @Test
    public void everyHookReachesTheSdk() {
        RecordingHooks.calls.clear();
        ActivityController<AppActivity> controller = AppStart.start();
        AppActivity activity = controller.get();
        // The action of the new intent, "open", becomes part of the recorded label.
        controller.newIntent(new Intent("open"));
        // A restart after stop yields onRestart, then onStart and onResume again.
        controller.pause().stop().restart().resume();
        activity.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Request code 5 must reach the hook through the JSON; receiveResult finds the pending
        // request by an equal intent, so the same action is used.
        activity.startActivityForResult(new Intent("pick"), 5);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        // onAttachedToWindow comes after onResume, when setup attaches the window.
        assertEquals(List.of("onCreate", "onStart", "onResume", "onAttachedToWindow", "onNewIntent open",
                "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onRequestPermissionsResult 7", "onActivityResult 5",
                "onPause", "onStop", "onDestroy"), RecordingHooks.calls);
    }
}
