package com.jalveren.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录数据
 */
public class SharedPreferencesUtil {

    private static final String NAME = "fyplatform_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * 没有时返回 ""
     */
    public static String getData(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    /**
     * 清除全部保存的数据
     */
    public static void deleteData(Context context) {
        preferences(context).edit().clear().apply();
    }
}
