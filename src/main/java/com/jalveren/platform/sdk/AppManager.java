/*
 * Keeps a process-wide key/value settings store behind one lazily created instance; set rejects an
 * empty key or a null value with an error log and stores nothing, and get returns null both for an
 * empty key and for a key never set.
 */
package com.jalveren.platform.sdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * APP关联操作管理
 */
public class AppManager {

    private static String TAG = AppManager.class.getSimpleName();

    private static AppManager app = null;

    /**
     * Values keep the type the caller gave, so readers of get must cast; a later set with the same
     * key replaces the earlier value.
     */
    private Map<String,Object> settings = new HashMap<String,Object>();

    public static AppManager getApp() {
        if (null == app) {
            app = new AppManager();
        }
        return app;
    }

    public void set(String key, Object value) {
        if (TextUtils.isEmpty(key) || null == value) {
            String pattern = "invalid key or value: key=%s, value=%s";
            Log.e(TAG, String.format(pattern, key, value));
            return;
        }
        settings.put(key, value);
    }

    public Object get(String key) {
        if (TextUtils.isEmpty(key)) {
            String pattern = "invalid key: key=%s";
            Log.e(TAG, String.format(pattern, key));
            return null;
        }
        return settings.get(key);
    }
}
