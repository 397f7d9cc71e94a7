/*
 * Collects device and app facts: manifest meta-data and version name through Utils and PkgUtils, a
 * network type code, the SIM operator code and the supported CPU ABIs. It also switches an
 * activity to immersive full screen. The network and operator queries return 0 or "" when a
 * service is missing or throws.
 */
package com.jalveren.platform.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

public class PUHWDeviceUtils {

    public static String getMetaData(Context context, String key) {
        return Utils.getMetaData(context, key);
    }

    public static String getVersionName(Context context) {
        return PkgUtils.getAppVersionName(context);
    }

    /**
     * 网络类型：0 无网络，1 wifi，2 移动网络，3 其他
     */
    public static int getNetworktype(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, reports 0, the same as a failure.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    return 2;
                // Types other than wifi and mobile, such as ethernet, report 3.
                default:
                    return 3;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 运营商编号（MCC+MNC），取不到时返回 ""
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCPUAbis() {
        // Joins the ABIs with commas, e.g. "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /**
     * 隐藏状态栏和导航栏（沉浸式全屏）
     */
    public static void hideSystemBar(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The LAYOUT
        // flags keep content laid out as if the bars were absent.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
