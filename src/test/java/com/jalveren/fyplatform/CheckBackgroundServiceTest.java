package com.jalveren.fyplatform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.jalveren.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckBackgroundServiceTest {

    private final ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.ACTIVITY_SERVICE);

    private void onTop(String activityClass) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.jalveren.fyplatform", activityClass);
        shadowOf(am).setTasks(List.of(task));
    }

    @Test
    public void stopsAfterNinetySecondsInTheBackgroundOnly() {
        onTop("com.other.Activity");
        ServiceController<CheckBackgroundService> controller = Robolectric.buildService(CheckBackgroundService.class).create();
        CheckBackgroundService service = controller.get();
        // the task checks by itself every 5 s
        Await.until(() -> ShadowLog.getLogsForTag("CheckBackgroundService").size() == 1);
        controller.destroy();

        for (int i = 0; i < 17; i++) {
            service.checkForegroundState();
        }
        assertFalse(shadowOf(service).isStoppedBySelf()); // 90 s
        onTop(AppActivity.class.getName());
        service.checkForegroundState();
        onTop("com.other.Activity");
        for (int i = 0; i < 18; i++) {
            service.checkForegroundState();
        }
        assertFalse(shadowOf(service).isStoppedBySelf()); // on top again: counting starts over
        service.checkForegroundState();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The app as shipped, under the application id that BuildConfig names. */
    public static class ShippedService extends CheckBackgroundService {
        @Override
        public String getPackageName() {
            return BuildConfig.APPLICATION_ID;
        }
    }

    @Test
    public void keepsRunningInTheForegroundUnderTheShippedApplicationId() {
        onTop(AppActivity.class.getName());
        ServiceController<ShippedService> controller = Robolectric.buildService(ShippedService.class).create();
        controller.destroy();
        for (int i = 0; i < 19; i++) {
            controller.get().checkForegroundState();
        }
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }
}
