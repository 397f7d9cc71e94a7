/*
 * Holds at most one logged-in user in the UserToken table, using the shared DBHelper, which must
 * be initialized first. Saving replaces all rows inside one transaction. Reading takes the first
 * row and maps its columns back onto a UserToken.
 */
package com.jalveren.platform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 缓存的唯一一个登录用户
 */
public class UserDataCache {

    private static final String TABLE = "UserToken";

    /**
     * 没有缓存用户时返回 null
     */
    public static UserToken getUserToken() {
        // The limit "1" reads a single row, and try-with-resources closes the cursor even on the
        // early return.
        try (Cursor cursor = database().query(TABLE, null, null, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserToken userToken = new UserToken();
            userToken.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
            userToken.setMd5PWD(cursor.getString(cursor.getColumnIndexOrThrow("md5PWD")));
            userToken.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
            userToken.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow("accountName")));
            return userToken;
        }
    }

    public static void saveUserToken(UserToken userToken) {
        ContentValues values = new ContentValues();
        values.put("userId", userToken.getUserId());
        values.put("md5PWD", userToken.getMd5PWD());
        values.put("nickname", userToken.getNickname());
        values.put("accountName", userToken.getAccountName());
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            // Delete and insert share one transaction, so if the insert fails before it is marked
            // successful, the delete is rolled back and the previous user stays.
            db.delete(TABLE, null, null);
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void clearUserToken() {
        database().delete(TABLE, null, null);
    }

    private static SQLiteDatabase database() {
        // getHelper is null before initHelper has run; calling this then throws.
        return DBHelper.getHelper().getWritableDatabase();
    }
}
