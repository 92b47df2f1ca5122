/*
 * Binds a database and a table name so callers can run queries and writes without repeating the
 * table. Subclasses override the write methods to add behavior, and insertOrUpdate dispatches
 * through the overridable update and insert, so those overrides apply there too.
 */
package com.evrovan.framework.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.InvalidParameterException;

public class TableOperator {
    protected final SQLiteDatabase database;
    protected final String tableName;

    public TableOperator(SQLiteDatabase sqLiteDatabase, String tableName) {
        this.database = sqLiteDatabase;
        this.tableName = tableName;
    }

    /**
     * Runs the SQL as given here; this is the method SyncedTableOperator rewrites, while
     * execStatement stays a plain pass-through there.
     */
    public void execSql(String sql) {
        database.execSQL(sql);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execStatement(String statement) {
        database.execSQL(statement);
    }

    public Cursor query(String where, String[] selectionArgs, String orderBy) {
        // Selects all columns with no grouping or limit; a null where matches every row.
        return database.query(false, tableName, null, where, selectionArgs, null, null, orderBy, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String nullColumnHack, ContentValues contentValues) {
        return database.insert(tableName, nullColumnHack, contentValues);
    }

    public long insert(ContentValues values) {
        return database.insert(tableName, null, values);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return database.delete(tableName, whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public long insertOrUpdate(ContentValues values, String unionKey) {
        Cursor c = null;
        Object keyValue = values.get(unionKey);
        if (keyValue == null) {
            // A missing or null key throws instead of inserting a row without a key.
            throw new InvalidParameterException(unionKey + " not found in ContentValues");
        } else {
            try {
                String where = String.format("%s = ?", unionKey);
                String[] whereArgs = new String[] { String.valueOf(keyValue) };
                c = database.query(tableName, null, where, whereArgs, null, null, null);
                // The update branch returns an affected-row count and the insert branch a new row
                // id or -1, so the result means different things depending on which ran.
                if (c.getCount() > 0) {
                    return update(values, where, whereArgs);
                } else {
                    return insert(values);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
