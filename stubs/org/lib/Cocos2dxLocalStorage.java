// Stand-in for Cocos2d-x's Cocos2dxLocalStorage (org.lib, not served): the old Cocos key/value
// store, a SQLite table of (key, value) rows in the given database.
package org.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Cocos2dxLocalStorage {
    private static SQLiteDatabase database;
    private static String table;

    /** Opens (creating when missing) dbName with its table tableName; false on failure. */
    public static boolean init(Context context, String dbName, final String tableName) {
        try {
            table = tableName;
            database = new SQLiteOpenHelper(context, dbName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (key TEXT PRIMARY KEY, value TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Log.e("Cocos2dxLocalStorage", "init " + dbName, e);
            return false;
        }
    }

    /** The value stored under key, or null when there is none (or init was not called). */
    public static String getItem(String key) {
        if (database == null) {
            return null;
        }
        try (Cursor c = database.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
