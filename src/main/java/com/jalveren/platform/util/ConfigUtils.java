/*
 * Records the device's last known location once into the static globalLocBean, provided coarse
 * location permission is granted. Enabled providers are tried in the order LocationManager lists
 * them, and the first one with a cached fix wins. No new location request is made.
 */
package com.jalveren.platform.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 游戏启动配置：记录设备最后已知的位置
 */
public class ConfigUtils {

    /**
     * 没有定位权限或没有位置时为 null
     */
    public static LocBean globalLocBean;

    public static void initGameConfig(Activity activity) {
        if (!DeviceUtil.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        try {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    globalLocBean = new LocBean(location.getLatitude(), location.getLongitude());
                    return;
                }
            }
        } catch (Exception e) {
            // An exception is only printed and leaves globalLocBean as it was, possibly null.
            e.printStackTrace();
        }
    }

    /**
     * Immutable coordinate pair. Province and city always come back empty.
     */
    public static class LocBean {
        private final double latitude;
        private final double longitude;

        LocBean(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * 不做地址解析，省市为空
         */
        public String getProvince() {
            return "";
        }

        public String getCity() {
            return "";
        }

        @Override
        public String toString() {
            return "LocBean{latitude=" + latitude + ", longitude=" + longitude + "}";
        }
    }
}
