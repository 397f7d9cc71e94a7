/*
 * Application that publishes itself through a static getInstance and then passes itself to
 * AppInitializer during onCreate.
 */
package com.jalveren.fyplatform;

import android.content.res.Configuration;
import android.os.Process;

import com.jalveren.platform.util.ProcessUtil;

public class GlobalApp extends BaseApp {
    private static GlobalApp instance = null;

    public static GlobalApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init runs, so getInstance already returns this app during that call.
        instance = this;
        String pid = ProcessUtil.getProcessName(instance, Process.myPid());
        // True only in the main process, whose name matches the package name.
        boolean isApp = getPackageName().equals(pid);

        if (isApp) {
        }
        app.init.AppInitializer.getInstance().init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
}
