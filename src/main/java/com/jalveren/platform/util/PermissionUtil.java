/*
 * Requests only the permissions not yet granted. If any is then denied, it sends the user to the
 * app's settings page, reusing the request code for that screen's activity result.
 */
package com.jalveren.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtil {

    /**
     * 申请尚未获得的权限，结果回到 onRequestPermissionsResult(code)
     */
    public static void checkPermission(Activity activity, String[] permissions, int code) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!DeviceUtil.checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // Runtime requests exist only from Android M. Below that, or when nothing is missing, no
        // request is made and no result callback follows.
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(missing.toArray(new String[0]), code);
        }
    }

    /**
     * 有权限被拒绝时打开应用设置页，返回时 onActivityResult 收到同一个 code
     */
    public static void onRequestPermissionsResult(Activity activity, int code, String[] permissions, int[] grantResults) {
        // One denied entry is enough to open settings, once. An empty grantResults opens nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, code);
                return;
            }
        }
    }
}
