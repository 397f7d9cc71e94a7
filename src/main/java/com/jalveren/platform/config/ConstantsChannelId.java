/*
 * Picks the channel id to report for a login mode.
 */
package com.jalveren.platform.config;

import android.content.Context;
import android.text.TextUtils;

import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.PkgUtils;
import com.jalveren.platform.util.SharedPreferencesUtil;

/**
 * 登录方式对应的渠道号
 */
public class ConstantsChannelId {

    /**
     * 自动登录沿用上次登录保存的 channelId_loginType，其余为本包的渠道号
     */
    public static String getChannelIdFromLoginType(Context context, String loginMode) {
        // Only automatic account login reuses the id saved under channelId_loginType. A missing or
        // empty saved value falls back to the package channel from meta-data
        // JALVEREN_CHANNEL_SRC_KEY.
        if (FYSDK.LoginMode.MODE_ACCOUNT_AUTO.equals(loginMode)) {
            String saved = SharedPreferencesUtil.getData(context, "channelId_loginType");
            if (!TextUtils.isEmpty(saved)) {
                return saved;
            }
        }
        return String.valueOf(PkgUtils.getAppChannel(context, "JALVEREN_CHANNEL_SRC_KEY"));
    }
}
