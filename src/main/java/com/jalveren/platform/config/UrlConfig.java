/*
 * Reads server URLs from manifest meta-data through Utils.getMetaData, with one key per endpoint:
 * base config and tracking.
 */
package com.jalveren.platform.config;

import android.content.Context;

import com.jalveren.platform.util.Utils;

/**
 * 平台服务器地址，取自 manifest 的 meta-data
 */
public class UrlConfig {

    /**
     * 基础配置和登录共用此地址，由表单字段 service 区分
     */
    public static String getBaseConfigUrl(Context context) {
        return Utils.getMetaData(context, "JALVEREN_BASE_CONFIG_URL");
    }

    public static String getTrackingUrl(Context context) {
        return Utils.getMetaData(context, "JALVEREN_TRACKING_URL");
    }
}
