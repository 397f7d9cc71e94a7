/*
 * Produces a device identifier by trying, in order: an id cached in a text file on external
 * storage, the IMEI or MEID from the telephony service, and ANDROID_ID. Returns "" when none is
 * found. writeIMEIToExternalDir stores an id in that same file so that later lookups find it
 * first. Each step swallows its own failures.
 */
package com.jalveren.platform.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DeviceUtil {

    /**
     * 设备号缓存在外部存储，卸载重装后仍能读到同一个
     */
    private static final String IMEI_FILE = "fyplatform/device_id.txt";

    /**
     * Any exception is treated as not granted, so callers never see a failure from this check.
     */
    public static boolean checkPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 设备号：外部存储的缓存，其次 IMEI/MEID，再次 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String id = readIMEIFromExternalDir(context);
        // TextUtils.isEmpty treats both null and "" as missing, so each fallback runs only when
        // the previous step produced nothing.
        if (TextUtils.isEmpty(id)) {
            id = getImeiOrMeid(context);
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        return id == null ? "" : id;
    }

    public static String getImeiOrMeid(Context context) {
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Android O and later use getImei and fall back to getMeid when it is empty; older
            // versions use getDeviceId. Without READ_PHONE_STATE, the result is "".
            String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            if (TextUtils.isEmpty(id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = tm.getMeid();
            }
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String readIMEIFromExternalDir(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), IMEI_FILE);
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int length = in.read(data);
            // Surrounding whitespace is trimmed, and an empty file yields "" so the caller moves
            // on to the next source.
            return length <= 0 ? "" : new String(data, 0, length, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeIMEIToExternalDir(Context context, String imei) {
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), IMEI_FILE);
        // Creates the fyplatform directory if needed. The file is overwritten, not appended, and
        // an empty id is never written.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(imei.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
