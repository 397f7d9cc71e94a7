/*
 * Starts the camera or the image picker for script or native callers. The string overload reads
 * "mode" from JSON and passes it to the int overload, which checks that the Cocos2dx activity
 * exists and is not finishing, then chooses camera for 0 and gallery for 1; any other value only
 * logs.
 */
package com.jalveren.platform.sdk;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.platform.activity.FYActivity;
import com.jalveren.platform.util.CaptureUtils;
import com.soundcloud.android.crop.Crop;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FYPhotoManager {

    public static final String TAG = "pu_FYPhotoManager";
    /**
     * js 调起拍照或相册
     */
    public static void capture(String method, String data){
        int mode;
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            // A missing "mode" yields null and unboxing it throws, which is caught, so nothing is
            // launched.
            mode = jsonObject.getInteger("mode");
            capture(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //cocos-sdk
    public static void capture(int mode){
        if (Cocos2dxHelper.getActivity() == null || Cocos2dxHelper.getActivity().isFinishing()) {
            Log.e(TAG, "Activity == null, 拍照或从相册选取图片失败");
            return;
        }
        switch (mode){
            case 0:
                // 调用系统相机拍照
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later this installs an empty VM policy, clearing any
                    // StrictMode VM checks before the camera is launched.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                CaptureUtils.startCapture(Cocos2dxHelper.getActivity(), FYActivity.TAKE_PHOTO_REQUEST_CODE);
                break;
            case 1:
                // 调用系统相册选取图片
                Crop.pickImage(Cocos2dxHelper.getActivity());
                break;
            default:
                Log.e(TAG, "Input an invalid mode, mode=" + mode);
                break;
        }
    }

}
