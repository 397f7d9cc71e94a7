/*
 * Launches the system camera so that it writes to a fixed temporary file in the app's pictures
 * directory, and crops images to a square with the Crop library. getCaptureImage supplies the file
 * both for the capture output and for later lookups by name.
 */
package com.jalveren.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;

/**
 * 拍照与裁剪
 */
public class CaptureUtils {

    /**
     * 拍照输出文件，FYActivity 拍照回调时从同名文件裁剪
     */
    private static final String CAPTURE_TEMP = "egamecity_cap_temp.jpg";

    /**
     * 图片目录下的文件，目录不可用时返回 null
     */
    public static File getCaptureImage(String name) {
        Activity activity = Cocos2dxHelper.getActivity();
        File dir = activity == null ? null : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creates the directory when it is missing. Returns null if there is no activity, no
        // external directory, or mkdirs fails.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, name);
    }

    /**
     * 调用系统相机拍照到临时文件
     */
    public static void startCapture(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File output = getCaptureImage(CAPTURE_TEMP);
        // With no usable file, the camera still launches, just without EXTRA_OUTPUT.
        if (output != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity activity, Uri source, Uri destination) {
        Crop.of(source, destination).asSquare().start(activity);
    }
}
