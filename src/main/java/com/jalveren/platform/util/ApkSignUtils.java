/*
 * Computes the MD5 of the app's first signing certificate as lowercase hex.
 */
package com.jalveren.platform.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class ApkSignUtils {

    /**
     * 应用签名的 MD5（小写十六进制），取不到时返回 ""
     */
    public static String getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed. b & 0xFF gives 0 to 255, e.g. byte -1 prints as
            // ff, so a 16-byte digest gives 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
