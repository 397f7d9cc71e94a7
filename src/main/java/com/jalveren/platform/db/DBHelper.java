/*
 * Builds the SQLite schema from a list of classes: one table per class, named by its simple name,
 * with one column per non-static field. initHelper replaces the single shared helper and opens the
 * database at once, so onCreate or onUpgrade runs at that point. getHelper hands the shared
 * instance to callers.
 */
package com.jalveren.platform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * SQLite 帮助类：每个表类建一张同名表，类的字段即表的列
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper helper;
    private final Class[] tables;

    private DBHelper(Context context, String name, int version, Class[] tables) {
        super(context, name, null, version);
        this.tables = tables;
    }

    public static synchronized void initHelper(String name, int version, Class[] tables, Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new DBHelper(context, name, version, tables);
        helper.getWritableDatabase();
    }

    /**
     * initHelper 之前为 null
     */
    public static synchronized DBHelper getHelper() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class table : tables) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.getSimpleName() + " (");
            String separator = "";
            for (Field field : table.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                // int, long and boolean fields become INTEGER, and every other type, including
                // double and String, becomes TEXT. For example, UserToken yields userId INTEGER
                // plus three TEXT columns.
                boolean integer = type == int.class || type == long.class || type == boolean.class;
                sql.append(separator).append(field.getName()).append(integer ? " INTEGER" : " TEXT");
                separator = ", ";
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every listed table and recreates it empty, so stored rows are
        // lost.
        for (Class table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table.getSimpleName());
        }
        onCreate(db);
    }
}
