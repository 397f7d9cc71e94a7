/*
 * Application base class that keeps itself in a static context on creation and installs the crash
 * handler before any subclass code runs.
 */
package com.jalveren.platform.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class BaseApp extends MultiDexApplication {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppExceptionHandler.getInstance().init();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
