/*
 * Keeps one crash log file, crash_log.txt, in the app's external files directory, or in internal
 * storage when external storage is unavailable. Every method resolves the path through
 * getCrashFile, so appends, checks, reads and deletes all act on the same file.
 */
package com.jalveren.platform.applog;

import android.content.Context;
import android.util.Log;

import com.jalveren.platform.application.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 崩溃日志文件：应用外部文件目录下的一个文本文件
 */
public class AppFileManager {

    private static final String TAG = "pu_AppFileManager";
    private static final String CRASH_FILE_NAME = "crash_log.txt";

    private static File getCrashFile(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // code falls back to internal storage.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, CRASH_FILE_NAME);
    }

    /**
     * 追加一条崩溃日志
     */
    public static void saveLog2Sdcard(String log) {
        // The file opens in append mode, so each call adds to the end. No separator is added, and
        // the app context comes from BaseApp.
        try (OutputStream out = new FileOutputStream(getCrashFile(BaseApp.getContext()), true)) {
            out.write(log.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "saveLog2Sdcard failed: " + e);
        }
    }

    public static boolean isTxtExist(Context context) {
        return getCrashFile(context).exists();
    }

    /**
     * 读取崩溃日志，没有日志时返回 null
     */
    public static String readFromSDCardFile(Context context) {
        File file = getCrashFile(context);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads in 4 KB chunks and decodes as UTF-8 once at the end, so a multi-byte character
            // split across chunks stays intact.
            while ((length = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "readFromSDCardFile failed: " + e);
            return null;
        }
    }

    public static boolean deleteFile(Context context) {
        return getCrashFile(context).delete();
    }
}
