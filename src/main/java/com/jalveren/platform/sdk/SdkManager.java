/*
 * Gathers app and device facts for the H5 side. getNativeInfo fills a static map one key at a time
 * with version, channel, device id, location, pay source, user agent, app name, model and OS
 * version, then returns it as JSON. A key is filled only while its value is null, so a non-null
 * value such as location is never refreshed by later calls. Most helpers use the Cocos2dx activity
 * as context, while getAppName and getNetworkType use FYActivity.getThiz().
 */
package com.jalveren.platform.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalveren.platform.activity.FYActivity;
import com.jalveren.platform.util.ConfigUtils;
import com.jalveren.platform.util.DeviceUtil;
import com.jalveren.platform.util.PkgUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * SDK操作管理
 */
public class SdkManager {

    public static final String TAG = "pu_SdkManager";

    /**
     * Shared by every getNativeInfo call; a helper that returns null is simply asked again on the
     * next call.
     */
    private static Map<String, Object> infoMap = new HashMap<>();

    /**
     * sdk--H5交互
     * 获取native已存储数据信息
     */
    public static String getNativeInfo() {

        if (infoMap == null) {
            infoMap = new HashMap<String, Object>();
        }
        if (infoMap.get("versionString") == null) {
            infoMap.put("versionString", getVersionString());
        }
        if (infoMap.get("versionCode") == null) {
            String versionString = getVersionString();
            // versionCode is the version name with its last dot segment removed, e.g. "1.2.3"
            // becomes "1.2"; a name with no dot makes lastIndexOf return -1 and substring throw.
            int i = versionString.lastIndexOf('.');
            String versionCode = versionString.substring(0, i);
            infoMap.put("versionCode", versionCode);
        }
        if (infoMap.get("source") == null) {
            infoMap.put("source", getSource());
        }
        if (infoMap.get("imei") == null) {
            infoMap.put("imei", getIMEI());
        }
        // getLocation always returns a map, so location is cached from the first call on.
        if (infoMap.get("location") == null) {
            Log.w(TAG, "getNativeInfo: getLocation->" + getLocation());
            infoMap.put("location", getLocation());
        }
        if (infoMap.get("paySource") == null) {
            infoMap.put("paySource", getPaySource());
        }
        if (infoMap.get("ua") == null) {
            infoMap.put("ua", getUA());
        }
        if (infoMap.get("appName") == null) {
            infoMap.put("appName", getAppName(FYActivity.getThiz()));
        }
        if (infoMap.get("mobileMode") == null) {
            infoMap.put("mobileMode", getSystemModel());
        }
        if (infoMap.get("systemVersion") == null) {
            infoMap.put("systemVersion", getSystemVersion());
        }
        Log.w(TAG, "mobileMode=" + getSystemModel());
        Log.w(TAG, "systemVersion" + getSystemVersion());
        Log.w(TAG, infoMap.toString());
        return JSON.toJSONString(infoMap);
    }


    public static String getUA() {
        // Reads the "http.agent" system property; if it is unset the result is null and
        // getNativeInfo asks again next time.
        String ua = System.getProperty("http.agent");
        Log.w(TAG, "ua= " + ua);
        return ua;
    }

    /**
     * Looks up the app label through its resource id; a null context, or a label given as literal
     * text with id 0, ends in the catch and returns null.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVersionString() {
        return PkgUtils.getAppVersionName(Cocos2dxHelper.getActivity());
    }

    /**
     * Reads an integer meta-data entry and returns it as a string.
     */
    public static String getPaySource() {
        return String.valueOf(PkgUtils.getAppMetaDataInt(Cocos2dxHelper.getActivity(), "JALVEREN_PAY_SRC_KEY"));
    }

    public static String getVersionCode() {
        return String.valueOf(PkgUtils.getAppVersionCode(Cocos2dxHelper.getActivity()));
    }

    /**
     * String.valueOf turns a null channel into the text "null", so this never returns null.
     */
    public static String getSource() {
        return String.valueOf(PkgUtils.getAppChannel(Cocos2dxHelper.getActivity(), "JALVEREN_CHANNEL_SRC_KEY"));
    }

    public static String getIMEI() {
        return DeviceUtil.getDeviceId(Cocos2dxHelper.getActivity());
    }

    /**
     * Copies the shared location bean from ConfigUtils into four entries, or 0, 0 and empty
     * strings when there is none; longitude is stored under the key "longtitude", which readers of
     * the map must use.
     */
    public static Map<String, Object> getLocation() {

        Map<String, Object> map = new HashMap<String, Object>();
        try {
            double latitude = 0;
            double longitude = 0;
            String province = "";
            String city = "";
            if (ConfigUtils.globalLocBean != null) {
                Log.w(TAG, "getLocation: " + ConfigUtils.globalLocBean.toString());
                latitude = ConfigUtils.globalLocBean.getLatitude();
                longitude = ConfigUtils.globalLocBean.getLongitude();
                province = ConfigUtils.globalLocBean.getProvince();
                city = ConfigUtils.globalLocBean.getCity();
            }
            map.put("latitude", latitude);
            map.put("longtitude", longitude);
            map.put("province", province);
            map.put("city", city);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "getLocation: err->" + e.toString());
        }

        return map;
    }

    private static boolean isActivityValid() {
        boolean ret = FYActivity.getThiz() != null && !FYActivity.getThiz().isFinishing();
        if (!ret) {
            Log.e(TAG, "Cocos2dActivity is null");
        }
        return ret;
    }

    /**
     * Returns 0 when the activity is gone, the connectivity service is missing or no active
     * network is connected; e.g. a connected Ethernet network reaches the last branch and gives 3.
     */
    public static int getNetworkType() {
        int netType = 0;
        if (!isActivityValid()) {
            return 0;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) FYActivity.getThiz().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        int nType = networkInfo.getType();

        // 2: 移动网络, 1: WiFi, 3: 其他
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = 2;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else {
            netType = 3;
        }

        return netType;
    }

    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

}
