package com.jalveren.testing;

import com.jalveren.fyplatform.AppActivity;
import com.jalveren.host.EngineLog;
import com.jalveren.platform.applog.TrackingDevice;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts AppActivity as the phone does, in a state like a new process.
 */
public final class AppStart {

    private AppStart() {
    }

    public static ActivityController<AppActivity> start() {
        freshProcess();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** A new process has sent no tracking tags yet and the engine has received nothing. */
    public static void freshProcess() {
        try {
            Field sent = TrackingDevice.class.getDeclaredField("tagArr");
            sent.setAccessible(true);
            ((List<?>) sent.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        EngineLog.calls().clear();
    }
}
