/*
 * Runs an unbound service that stops itself once the app has stayed out of the foreground too
 * long. onCreate hands this service to a BackgroundCheckTask on a new thread. checkForegroundState
 * does the accounting: each call that finds another activity on top adds one checkIntervalMs to
 * backgroundElapsedMs, and a foreground call resets it to zero. onDestroy clears the running flag.
 */
package com.jalveren.fyplatform;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;

/**
 * 后台存活一定时间后自动停止的服务
 */

public class CheckBackgroundService extends Service {

    /**
     * Each background check adds 5000 ms and the service stops only past 90000 ms, so 19 checks in
     * a row (95000 ms) trigger it while 18 (exactly 90000 ms) do not.
     */
    private final static int checkIntervalMs = 5 * 1000;
    private final static int killTimeoutMs = 90 * 1000;

    private static final String appActivityClassName = "com.jalveren.fyplatform.AppActivity";
    private static final String appPackagePrefix = "com.jalveren";


    /**
     * Package-visible flag that onDestroy sets to false.
     */
    boolean running = true;
    private int backgroundElapsedMs = 0;

    public CheckBackgroundService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread systemTimer = new Thread(new BackgroundCheckTask(this));
        systemTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    /**
     * 通过Task判断来判断前后台，并累加后台存活时间，达到一定时间则停止服务
     */
    final void checkForegroundState() {
        String packageName = getPackageName();
        String topActivityClassName = getTopActivityClassName(this);

        // Foreground only when the top activity is exactly AppActivity, so any other activity of
        // the app counts as background.
        boolean isForeground = packageName != null
                && packageName.startsWith(appPackagePrefix)
                && topActivityClassName != null
                && topActivityClassName.equals(appActivityClassName);

        if (isForeground) {
            Log.i("CheckBackgroundService", "app isRunningForeGround");
            backgroundElapsedMs = 0;//清零后台计时
        } else {
            Log.i("CheckBackgroundService", "app isRunningBackGround");
            backgroundElapsedMs += checkIntervalMs;

            if (backgroundElapsedMs > killTimeoutMs) {
                Log.w("CheckBackgroundService", "app kill itself in background");
                stopSelf();
            }
        }
    }

    private String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> cn = am.getRunningTasks(1);
        // Returns null when no task info comes back, which checkForegroundState treats as
        // background.
        return cn != null && !cn.isEmpty() ? cn.get(0).topActivity.getClassName() : null;
    }

}
