/*
 * Application subclass that stores itself in a static field after the base setup has run. On
 * Android P and later it also uses reflection to set the main thread object's
 * mHiddenApiWarningShown flag to true.
 */
package com.jalveren.platform.application;

import android.content.res.Configuration;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GlobalApp extends BaseApp {
    private static GlobalApp thiz;

    public static GlobalApp getThiz() {
        return thiz;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thiz = this;
        disableAPIDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void disableAPIDialog() {
        // Below Android P the reflection is skipped entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            //获取主线程对象
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            // Any reflection failure, such as a missing method or field, is only printed, and
            // startup continues.
            e.printStackTrace();
        }
    }
}
