/*
 * Static helpers that check for and drop tables, printing and swallowing any SQL error instead of
 * throwing.
 */
package com.evrovan.framework.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteUtils {
    public static boolean tableExists(String tableName, SQLiteDatabase database) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Rows for a table's indexes carry the same tbl_name, so only whether any row comes
            // back matters.
            String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            cursor = database.rawQuery(sql, new String[] { tableName });
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            // Any query error leaves the result false.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void dropTable(String tableName, SQLiteDatabase database) {
        try {
            // The name is concatenated because SQL parameters cannot name tables; IF EXISTS makes
            // a missing table a no-op.
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
