/*
 * Tracks rows for syncing with a remote copy through three integer columns: mod_time, sync_state
 * (0 unsynced, 1 synced) and del_state (1 soft-deleted). Local insert, update and delete stamp the
 * current time and mark the row unsynced, and delete only sets the flag. Remote data enters
 * through insertOrUpdateSyncedRow, which keeps the remote mod_time and stores the row as synced.
 * getUnsyncedRows, setRowSynced and dropDeletedRow let a sync pass find pending rows, confirm them
 * and remove soft-deleted ones.
 */
package com.evrovan.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.security.InvalidParameterException;

public class SyncDBTable extends DBTable {

    public static final String COL_MOD_TIME = "mod_time";
    public static final String COL_SYNC_STATE = "sync_state";
    public static final String COL_DEL_STATE = "del_state";

    private static final String STR_COLUMN_SPEC = "%s INTEGER DEFAULT 0";
    private static final String SQL_ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s;";
    private static final String SEL_NOT_DELETED = COL_DEL_STATE + " = 0";

    public SyncDBTable(SQLiteDatabase db, String tableName) {
        super(db, tableName);
    }

    @Override
    public void createTable(String sqlCreateTable) {
        // Append the sync columns before the closing parenthesis of the column list
        int index = sqlCreateTable.lastIndexOf(')');
        // Example: "CREATE TABLE t (id INTEGER)" becomes "CREATE TABLE t (id INTEGER, mod_time
        // INTEGER DEFAULT 0, sync_state INTEGER DEFAULT 0, del_state INTEGER DEFAULT 0)"; SQL with
        // no ')' runs unchanged.
        if (index >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(sqlCreateTable, 0, index);
            sb.append(", ");
            sb.append(String.format(STR_COLUMN_SPEC, COL_MOD_TIME));
            sb.append(", ");
            sb.append(String.format(STR_COLUMN_SPEC, COL_SYNC_STATE));
            sb.append(", ");
            sb.append(String.format(STR_COLUMN_SPEC, COL_DEL_STATE));
            sb.append(sqlCreateTable.substring(index));
            sqlCreateTable = sb.toString();
        }
        super.createTable(sqlCreateTable);
    }

    /**
     * Adds the three sync columns to a table that already exists without them, using one ALTER
     * TABLE per column; existing rows get the default 0.
     */
    public void alterTable() {
        String vals[] = {
            mTableName
        };
        mDB.execSQL(String.format(SQL_ALTER_TABLE, vals[0],
                String.format(STR_COLUMN_SPEC, COL_MOD_TIME)));
        mDB.execSQL(String.format(SQL_ALTER_TABLE, vals[0],
                String.format(STR_COLUMN_SPEC, COL_SYNC_STATE)));
        mDB.execSQL(String.format(SQL_ALTER_TABLE, vals[0],
                String.format(STR_COLUMN_SPEC, COL_DEL_STATE)));
    }

    /**
     * Hides soft-deleted rows, e.g. selection "id = ?" becomes "id = ? AND del_state = 0". Only
     * this overload filters, because the shorter DBTable overloads go to the database directly.
     */
    @Override
    public Cursor query(boolean distinct, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return super.query(distinct, columns,
                TextUtils.isEmpty(selection) ? SEL_NOT_DELETED : selection + " AND "
                        + SEL_NOT_DELETED,
                selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Writes into the caller's ContentValues and overwrites any sync columns it holds, so a local
     * insert is always stamped now and unsynced.
     */
    @Override
    public long insert(String nullColumnHack, ContentValues values) {
        values.put(COL_MOD_TIME, System.currentTimeMillis());
        values.put(COL_SYNC_STATE, 0);
        values.put(COL_DEL_STATE, 0);
        return super.insert(nullColumnHack, values);
    }

    /**
     * For rows arriving from the remote side: the caller's mod_time is kept and the row is stored
     * as already synced.
     */
    private long insertSyncedRow(ContentValues values) {
        if (!values.containsKey(COL_MOD_TIME)) {
            throw new InvalidParameterException("No modified time column. Add '" + COL_MOD_TIME
                    + "' value");
        }
        values.put(COL_SYNC_STATE, 1);
        values.put(COL_DEL_STATE, 0);
        return super.insert(null, values);
    }

    /**
     * Flags rows deleted (del_state 1) and unsynced instead of removing them.
     */
    @Override
    public int delete(String whereClause, String[] whereArgs) {
        // The fresh mod_time and sync_state 0 make getUnsyncedRows return the flagged row so the
        // deletion can be sent.
        ContentValues values = new ContentValues();
        values.put(COL_MOD_TIME, System.currentTimeMillis());
        values.put(COL_SYNC_STATE, 0);
        values.put(COL_DEL_STATE, 1);
        return super.update(values, whereClause, whereArgs);
    }

    /**
     * Also resets del_state to 0, so updating a soft-deleted row brings it back into filtered
     * queries.
     */
    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        values.put(COL_MOD_TIME, System.currentTimeMillis());
        values.put(COL_SYNC_STATE, 0);
        values.put(COL_DEL_STATE, 0);
        return super.update(values, whereClause, whereArgs);
    }

    private int updateSyncedRow(ContentValues values, String whereClause, String[] whereArgs) {
        if (!values.containsKey(COL_MOD_TIME)) {
            throw new InvalidParameterException("No modified time column. Add '" + COL_MOD_TIME
                    + "' value");
        }
        values.put(COL_SYNC_STATE, 1);
        values.put(COL_DEL_STATE, 0);
        return super.update(values, whereClause, whereArgs);
    }

    /**
     * Physically removes the rows, bypassing the soft-delete override.
     */
    public int dropRows(String whereClause, String[] whereArgs) {
        return super.delete(whereClause, whereArgs);
    }

    /**
     * Incoming data wins when its mod_time is equal to or newer than the stored one: with 100
     * stored, an incoming 100 or 150 updates and an incoming 90 is rejected.
     */
    protected boolean canSync(long currModTime, long modtime) {
        return currModTime <= modtime;
    }

    /**
     * Returns the new row id for an unknown key, the updated row count when the remote copy wins,
     * or 0 when canSync rejects it. The lookup ignores del_state, so a soft-deleted row can be
     * overwritten and revived.
     */
    public long insertOrUpdateSyncedRow(ContentValues values, String keyColumn) {
        Object key = values.get(keyColumn);
        if (key == null) {
            throw new InvalidParameterException(keyColumn + " not found in ContentValues");
        }
        Cursor cursor = null;
        try {
            String where = String.format("%s = ?", keyColumn);
            String[] whereArgs = {
                    String.valueOf(key)
            };
            cursor = mDB.query(mTableName, null, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // Here mod_time is required only when the row already exists; insertSyncedRow
                // checks it separately for new keys.
                Long modTime = values.getAsLong(COL_MOD_TIME);
                if (modTime == null) {
                    throw new InvalidParameterException("No modified time column. Add '"
                            + COL_MOD_TIME + "' value");
                }
                long currModTime = cursor.getLong(cursor.getColumnIndex(COL_MOD_TIME));
                return canSync(currModTime, modTime) ? updateSyncedRow(values, where, whereArgs)
                        : 0;
            } else {
                return insertSyncedRow(values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Marks the row synced only while mod_time still equals the value that was sent, so an edit
     * made after sending keeps the row unsynced; e.g. sent at 100, edited at 120, confirming with
     * 100 matches nothing.
     */
    public void setRowSynced(String keyColumn, Object keyVal, long modTime) {
        String where = String.format("%s = ? AND %s = ?", keyColumn, COL_MOD_TIME);
        String[] whereArgs = {
                String.valueOf(keyVal), String.valueOf(modTime)
        };
        ContentValues values = new ContentValues();
        values.put(COL_SYNC_STATE, 1);
        super.update(values, where, whereArgs);
    }

    /**
     * Removes the row only while it is still flagged deleted, so a row revived by a later update
     * is kept.
     */
    public void dropDeletedRow(String keyColumn, Object keyVal) {
        String where = String.format("%s = ? AND %s = 1", keyColumn, COL_DEL_STATE);
        String[] whereArgs = {
            String.valueOf(keyVal)
        };
        super.delete(where, whereArgs);
    }

    public void dropdRow(String keyColumn, Object keyVal) {
        String where = String.format("%s = ?", keyColumn);
        String[] whereArgs = {
            String.valueOf(keyVal)
        };
        super.delete(where, whereArgs);
    }

    /**
     * Uses the three-argument query, which skips the del_state filter, so soft-deleted rows that
     * still need syncing are returned too.
     */
    public Cursor getUnsyncedRows() {
        String where = String.format("%s = 0", COL_SYNC_STATE);
        return super.query(where, null, null);
    }
}
