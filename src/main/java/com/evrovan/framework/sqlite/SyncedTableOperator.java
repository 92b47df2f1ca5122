/*
 * Extends TableOperator so that rows carry three sync columns: modification time, synced flag and
 * deleted flag. Local inserts and updates fill in the current time and an unsynced, not-deleted
 * state when the caller gives none, and delete becomes a soft-delete update. Values arriving from
 * the remote side go through insertOrUpdateSynced, which marks rows synced and does not overwrite
 * an unsynced local row that is newer. setSyncState flips the synced flag, and purge removes rows
 * physically.
 */
package com.evrovan.framework.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.InvalidParameterException;

public class SyncedTableOperator extends TableOperator {
    /**
     * These column names are shared by the injected DDL and by every write; all three default to
     * 0.
     */
    protected static final String KEY_MODIFY  = "mod_time";
    protected static final String KEY_SYNCED  = "sync_state";
    protected static final String KEY_DELETED = "del_state";

    public SyncedTableOperator(SQLiteDatabase sqLiteDatabase, String tableName) {
        super(sqLiteDatabase, tableName);
    }

    /**
     * Adds the sync bookkeeping columns before the last ')' of the statement.
     */
    @Override
    public void execSql(String sql) {
        String createSyncedTableStatement = sql;
        // Any statement containing ')' is rewritten, so SQL that must run unchanged goes through
        // execStatement. Example: "CREATE TABLE t (id INTEGER)" becomes "CREATE TABLE t (id
        // INTEGER, mod_time INTEGER DEFAULT 0, sync_state INTEGER DEFAULT 0, del_state INTEGER
        // DEFAULT 0)"; without a ')' the SQL runs as given.
        int keyParenRightIndex = sql.lastIndexOf(')');
        if (keyParenRightIndex >= 0) {
            StringBuilder newCreateSql = new StringBuilder();
            newCreateSql.append(sql.substring(0, keyParenRightIndex));
            newCreateSql.append(", ").append(String.format("%s INTEGER DEFAULT 0", KEY_MODIFY));
            newCreateSql.append(", ").append(String.format("%s INTEGER DEFAULT 0", KEY_SYNCED));
            newCreateSql.append(", ").append(String.format("%s INTEGER DEFAULT 0", KEY_DELETED));
            newCreateSql.append(sql.substring(keyParenRightIndex));
            createSyncedTableStatement = newCreateSql.toString();
        }
        super.execSql(createSyncedTableStatement);
    }

    @Override
    public long insert(String nullColumnHack, ContentValues contentValues) {
        // Caller-supplied values win and only missing columns are filled, so a local insert
        // defaults to unsynced and not deleted; the passed ContentValues is modified in place.
        if (!contentValues.containsKey(KEY_MODIFY)) {
            contentValues.put(KEY_MODIFY, System.currentTimeMillis());
        }
        if (!contentValues.containsKey(KEY_SYNCED)) {
            contentValues.put(KEY_SYNCED, 0);
        }
        if (!contentValues.containsKey(KEY_DELETED)) {
            contentValues.put(KEY_DELETED, 0);
        }
        return super.insert(nullColumnHack, contentValues);
    }

    @Override
    public long insert(ContentValues values) {
        if (!values.containsKey(KEY_MODIFY)) {
            values.put(KEY_MODIFY, System.currentTimeMillis());
        }
        if (!values.containsKey(KEY_SYNCED)) {
            values.put(KEY_SYNCED, 0);
        }
        if (!values.containsKey(KEY_DELETED)) {
            values.put(KEY_DELETED, 0);
        }
        return super.insert(values);
    }

    private long insertSynced(ContentValues values) {
        if (!values.containsKey(KEY_MODIFY)) {
            // A synced row must carry the remote modification time, since later newer-than checks
            // compare against it.
            throw new InvalidParameterException("No modified time column. Add 'mod_time' value");
        }
        // Forces synced and not deleted, whatever the caller put.
        values.put(KEY_SYNCED, 1);
        values.put(KEY_DELETED, 0);
        return super.insert(null, values);
    }

    /**
     * Soft delete: rows are only flagged as deleted.
     */
    @Override
    public int delete(String whereClause, String[] whereArgs) {
        // Fresh values leave the row's other columns untouched; the result is the number of rows
        // flagged, and flagged rows still match query() unless the caller filters del_state.
        ContentValues values = new ContentValues();
        values.put(KEY_MODIFY, System.currentTimeMillis());
        values.put(KEY_SYNCED, 0);
        values.put(KEY_DELETED, 1);
        return super.update(values, whereClause, whereArgs);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        // A local edit without explicit flags also sets del_state to 0, which revives a
        // soft-deleted row it matches.
        if (!values.containsKey(KEY_MODIFY)) {
            values.put(KEY_MODIFY, System.currentTimeMillis());
        }
        if (!values.containsKey(KEY_SYNCED)) {
            values.put(KEY_SYNCED, 0);
        }
        if (!values.containsKey(KEY_DELETED)) {
            values.put(KEY_DELETED, 0);
        }
        return super.update(values, whereClause, whereArgs);
    }

    private int updateSynced(ContentValues values, String whereClause, String[] whereArgs) {
        if (!values.containsKey(KEY_MODIFY)) {
            throw new InvalidParameterException("No modified time column. Add 'mod_time' value");
        }
        values.put(KEY_SYNCED, 1);
        values.put(KEY_DELETED, 0);
        return super.update(values, whereClause, whereArgs);
    }

    public boolean isNotNewer(long localModifiedTime, long remoteModifiedTime) {
        // Equal times count as not newer, so a remote value with the same time still replaces the
        // local row.
        return localModifiedTime <= remoteModifiedTime;
    }

    /**
     * Stores synced values; an existing row is only overwritten when it is not newer or already synced.
     */
    public long insertOrUpdateSynced(ContentValues values, String unionKey) {
        Cursor c = null;
        Object keyValue = values.get(unionKey);
        // The key is matched through its String.valueOf form; a missing or null key throws before
        // any query.
        if (keyValue == null) {
            throw new InvalidParameterException(unionKey + " not found in ContentValues");
        } else {
            long rowId = 0;
            try {
                String where = String.format("%s = ?", unionKey);
                String[] whereArgs = new String[] { String.valueOf(keyValue) };
                c = database.query(tableName, null, where, whereArgs, null, null, null);
                // Only the first matching row is inspected, though the update applies to every row
                // with that key.
                if (c.moveToFirst()) {
                    Long putModTime = values.getAsLong(KEY_MODIFY);
                    if (putModTime == null) {
                        throw new InvalidParameterException("No modified time column. Add 'mod_time' value");
                    }
                    // Relies on the columns execSql added; the query selects all columns.
                    int curSynced = c.getInt(c.getColumnIndex(KEY_SYNCED));
                    long curModTime = c.getLong(c.getColumnIndex(KEY_MODIFY));
                    // Example: local mod_time 2000 and unsynced with remote 1500 means no write
                    // and 0 is returned; remote 2000 or 2500, or a local row already synced, means
                    // the remote values win.
                    if (isNotNewer(curModTime, putModTime) || curSynced == 1) {
                        // Here rowId holds the update's affected-row count, while the insert
                        // branch returns the new row id or -1 on failure.
                        rowId = updateSynced(values, where, whereArgs);
                    }
                } else {
                    rowId = insertSynced(values);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return rowId;
        }
    }

    public void setSyncState(String unionKey, Object keyValue, boolean synced) {
        String where = String.format("%s = ?", unionKey);
        String[] whereArgs = new String[] { String.valueOf(keyValue) };
        ContentValues values = new ContentValues();
        values.put(KEY_SYNCED, synced ? 1 : 0);
        // mod_time is refreshed too, so while the row is unsynced a remote value needs at least
        // this time to replace it.
        values.put(KEY_MODIFY, System.currentTimeMillis());
        // Calls the base update so the overriding update cannot add del_state 0; the deleted flag
        // stays as it was.
        super.update(values, where, whereArgs);
    }

    public void purge(String unionKey, Object keyValue) {
        String where = String.format("%s = ?", unionKey);
        String[] whereArgs = new String[] { String.valueOf(keyValue) };
        // The base delete removes rows physically, unlike this class's soft delete.
        super.delete(where, whereArgs);
    }
}
