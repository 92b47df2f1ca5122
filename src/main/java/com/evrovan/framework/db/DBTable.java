/*
 * Binds a SQLiteDatabase to one table name so callers can query, insert, update and delete without
 * repeating it. The shorter query overloads fill the unused clauses with null. insertOrUpdate
 * looks up a key column first and then chooses between update and insert, calling them through
 * this object so subclass overrides apply.
 */
package com.evrovan.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.InvalidParameterException;

public class DBTable {

    protected final SQLiteDatabase mDB;
    protected final String mTableName;

    public DBTable(SQLiteDatabase db, String tableName) {
        mDB = db;
        mTableName = tableName;
    }

    public void createTable(String sqlCreateTable) {
        mDB.execSQL(sqlCreateTable);
    }

    public SQLiteDatabase getDB() {
        return mDB;
    }

    /**
     * The shorter overloads call mDB directly rather than this method, so overriding this one does
     * not change what they return.
     */
    public Cursor query(boolean distinct, String[] columns,
            String selection, String[] selectionArgs,
            String groupBy, String having,
            String orderBy, String limit) {
        return mDB.query(distinct, mTableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    public Cursor query(String[] columns,
            String selection, String[] selectionArgs,
            String orderBy, String limit) {
        return mDB.query(false, mTableName, columns, selection, selectionArgs,
                null, null, orderBy, limit);
    }

    public Cursor query(String selection, String[] selectionArgs, String orderBy) {
        return mDB.query(false, mTableName, null, selection, selectionArgs,
                null, null, orderBy, null);
    }

    public Cursor query(String orderBy) {
        return mDB.query(false, mTableName, null, null, null, null, null, orderBy, null);
    }

    public long insert(String nullColumnHack, ContentValues values) {
        return mDB.insert(mTableName, nullColumnHack, values);
    }

    public long insert(ContentValues values) {
        return insert(null, values);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return mDB.delete(mTableName, whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return mDB.update(mTableName, values, whereClause, whereArgs);
    }

    /**
     * Returns the count of updated rows when a row with the key exists, otherwise the row id from
     * insert, so the result means different things in the two cases.
     */
    public long insertOrUpdate(ContentValues values, String keyColumn) {
        // A key that is absent or mapped to null throws InvalidParameterException before any query
        // runs.
        Object key = values.get(keyColumn);
        if (key == null) {
            throw new InvalidParameterException(keyColumn + " not found in ContentValues");
        }
        Cursor cursor = null;
        try {
            String where = String.format("%s = ?", keyColumn);
            // The key is bound in its string form, e.g. Integer 42 becomes "42".
            String[] whereArgs = {
                String.valueOf(key)
            };
            cursor = mDB.query(mTableName, null, where, whereArgs, null, null, null);
            return cursor.getCount() > 0 ? update(values, where, whereArgs) : insert(values);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
