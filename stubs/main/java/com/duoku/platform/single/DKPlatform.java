/*
 * Stand-in: the channel's single-player SDK (init, pay center, exit). Its servers and pay screens are not
 * here: init answers function_code 5001 (ready), the pay center answers that nothing was paid
 * (function_status_code 3011), and exit answers at once.
 */
package com.duoku.platform.single;

import android.app.Activity;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

public class DKPlatform {

    private static final String TAG = "DKPlatform";
    private static DKPlatform instance;

    public static synchronized DKPlatform getInstance() {
        if (instance == null) {
            instance = new DKPlatform();
        }
        return instance;
    }

    public void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode mode, IDKSDKCallBack callback) {
        Log.i(TAG, "init mode=" + mode);
        callback.onResponse("{\"function_code\":5001}");
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
        callback.onResponse("{\"function_code\":5001}");
    }

    public void invokePayCenterActivity(Activity activity, GamePropsInfo propsInfo, Object reserved1, Object reserved2,
                                        IDKSDKCallBack callback) {
        System.out.println("[pay center] props=" + propsInfo.getPropsId() + " price=" + propsInfo.getPrice()
                + " title=" + propsInfo.getTitle() + " order=" + propsInfo.getUserData() + " -> not paid");
        callback.onResponse("{\"function_status_code\":3011}");
    }

    public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
        callback.onResponse("{\"function_code\":0}");
    }
}
