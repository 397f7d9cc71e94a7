/*
 * Stand-in: the public API of the customer-service SDK. The service (its servers and chat screens) is not
 * here: this keeps the options, the image loader and the user, and opening the service records its title
 * and group and loads the agent's avatar through the app's image loader.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class Unicorn {

    private static final String TAG = "Unicorn";
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;
    private static String serviceTitle;
    private static long serviceGroupId;
    private static Bitmap serviceAvatar;

    public static boolean init(Context context, String appKey, YSFOptions ysfOptions, UnicornImageLoader loader) {
        options = ysfOptions;
        imageLoader = loader;
        Log.i(TAG, "init appKey=" + appKey);
        return appKey != null && !appKey.isEmpty();
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        serviceTitle = title;
        serviceGroupId = source.groupId;
        serviceAvatar = null;
        System.out.println("[customer service] open \"" + title + "\" group " + source.groupId);
        if (imageLoader != null && options != null && options.uiCustomization != null
                && options.uiCustomization.leftAvatar != null) {
            imageLoader.loadImage(options.uiCustomization.leftAvatar, 0, 0, new ImageLoaderListener() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    serviceAvatar = bitmap;
                }

                @Override
                public void onLoadFailed(Throwable e) {
                    Log.w(TAG, "avatar not loaded: " + e);
                }
            });
        }
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void logout() {
        userInfo = null;
    }

    /** The user of the open session, null after logout. */
    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static String getServiceTitle() {
        return serviceTitle;
    }

    public static long getServiceGroupId() {
        return serviceGroupId;
    }

    /** The agent's avatar once the image loader has loaded it. */
    public static Bitmap getServiceAvatar() {
        return serviceAvatar;
    }
}
