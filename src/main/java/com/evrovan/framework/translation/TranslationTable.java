/*
 * Manages one SQLite table per date, named trans_tab_ plus the date, whose rows hold a part's
 * start and end times, text and state. State 1 is read as pending and state 2 as uploaded by the
 * queries below. Single-record lookups return the first row of a start_time ordering. Most methods
 * catch database errors and return -1, 0, an empty list, null or false. Row reads and writes
 * synchronize on a per-instance lock, though getLatestStartTime and getRowCount do not.
 * migrateTables moves whole per-date tables from one database into another.
 */
package com.evrovan.framework.translation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.framework.sqlite.SqliteUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslationTable {

    /**
     * The doubled %% survives this first format as a single %s, which is later filled with the
     * table name. The result is "CREATE TABLE IF NOT EXISTS %s (date INTEGER, start_time INTEGER,
     * end_time INTEGER, trans TEXT, state INTEGER DEFAULT 0)".
     */
    public static String createTableSql = String.format("CREATE TABLE IF NOT EXISTS %%s (%s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER DEFAULT 0) ",
            "date", "start_time", "end_time", "trans", "state");
    /**
     * Resolves to "select * from %s where state=1 ORDER BY start_time ", which returns pending
     * rows oldest first.
     */
    public static String selectPendingSql =  String.format("select * from %%s where %s=%s ORDER BY %s ",
            "state", 1, "start_time");
    public static String selectAllSql =  String.format("select * from %%s  ORDER BY %s ",
            "start_time");
    /**
     * Newest first, so the first row holds the largest start_time.
     */
    public static String selectLatestSql =  String.format("select * from %%s ORDER BY %s DESC ",
            "start_time");
    /**
     * The lock belongs to each instance, so two instances on the same table do not exclude each
     * other.
     */
    private Object lock = new Object();
    private SQLiteDatabase database;
    private String tableName;

    /**
     * For each date whose table exists in src, every row is copied into a table of the same name
     * in dest (the constructor creates it if needed), and then the src table is dropped. An
     * exception partway through skips the drop, and rows already inserted stay in dest.
     */
    public static void migrateTables(List<Long> dates, SQLiteDatabase src, SQLiteDatabase dest){
        for(Long date : dates){
            String tabName = tableNameFor(date);
            if(SqliteUtils.tableExists(tabName, src)){
                TranslationTable trans = new TranslationTable(dest, date);
                Cursor c = src.rawQuery("select * from "+tabName, null);
                try {
                    while (c.moveToNext()) {
                        long start = c.getLong(c.getColumnIndex("start_time"));
                        long end = c.getLong(c.getColumnIndex("end_time"));
                        int state = c.getInt(c.getColumnIndex("state"));
                        String result = c.getString(c.getColumnIndex("trans"));
                        TranslationSegment tt = new TranslationSegment(start, end,state,result, null);
                        ContentValues cv = trans.toContentValues(tt);
                        // toContentValues leaves out the text, so it is added here before the
                        // insert.
                        cv.put("trans", result);
                        dest.insert(tabName, null, cv);
                    }
                    SqliteUtils.dropTable(tabName, src);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * A numeric key is formatted in decimal, so 42 gives "trans_tab_42".
     */
    public static String tableNameFor(long date){
        return String.format("trans_tab_%d", date);
    }

    public static String tableNameFor(String date){
        return String.format("trans_tab_%s", date);
    }

    /**
     * Creating the table here if it is absent means every instance can be queried straight away.
     */
    public TranslationTable(SQLiteDatabase db, long date){
        this.database = db;
        tableName = tableNameFor(date);
        execSql(String.format(createTableSql, tableName));
    }

    public void execSql(String sql){
        database.execSQL(sql);
    }

    /**
     * Returns the largest start_time, or -1 when the table is empty or the query fails.
     */
    public long getLatestStartTime(){
        Cursor c = null;
        try {
            long latest = -1;
            c = database.rawQuery(String.format(selectLatestSql, tableName), null);
            if (c.moveToNext()) {
                latest = c.getLong(c.getColumnIndex("start_time"));
            }
            return latest;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Counts by loading every row into a cursor, and returns 0 on error.
     */
    public int getRowCount(){
        Cursor c = null;
        try {
            String sql = "SELECT  * FROM " + tableName;
            c = database.rawQuery(sql, null);
            return c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Pending rows in ascending start_time. If reading fails partway, the rows read before the
     * error are still returned.
     */
    public List<TranslationSegment> getPendingRecords(){
        Cursor c = null;
        List<TranslationSegment> results = new ArrayList<TranslationSegment>();
        synchronized (lock) {
            try {
                c = database.rawQuery(String.format(selectPendingSql, tableName), null);
                while (c.moveToNext()) {
                    long start = c.getLong(c.getColumnIndex("start_time"));
                    long end = c.getLong(c.getColumnIndex("end_time"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    String result = c.getString(c.getColumnIndex("trans"));
                    TranslationSegment tt = new TranslationSegment(start, end, state, result, null);
                    results.add(tt);
                }
                return results;
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                if (c != null) {
                    c.close();
                }
            }
            return results;
        }
    }

    /**
     * The earliest row that meets selection (the callers ask for a pending row, state 1), with
     * args for its "?". Returns null when there is none or the query fails.
     */
    public TranslationSegment findRecord(String selection, String... args){
        Cursor c = null;
        synchronized (lock) {
            try {
                c = database.query(tableName,new String[]{"start_time", "end_time", "state", "trans"},
                        selection
                        ,args,null,null,"start_time");
                // The loop returns on its first row, so only the earliest match is ever built.
                while (c.moveToNext()) {
                    long start2 = c.getLong(c.getColumnIndex("start_time"));
                    long end = c.getLong(c.getColumnIndex("end_time"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    String result = c.getString(c.getColumnIndex("trans"));
                    return new TranslationSegment(start2,end,state,result, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    /**
     * The earliest pending row strictly after start: with pending rows at 100, 200 and 300, a
     * start of 200 gives 300, and a start of 300 gives null.
     */
    public TranslationSegment findNextRecord(long start){
        Cursor c = null;
        synchronized (lock) {
            try {
                c = database.query(tableName,new String[]{"start_time", "end_time", "state", "trans"},
                        "start_time>? AND state=?"
                        ,new String[]{(start+""), "1"},null,null,"start_time");
                while (c.moveToNext()) {
                    long start2 = c.getLong(c.getColumnIndex("start_time"));
                    long end = c.getLong(c.getColumnIndex("end_time"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    String result = c.getString(c.getColumnIndex("trans"));
                    return new TranslationSegment(start2,end,state,result, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    /**
     * True when at least one row has state 1; a failed query gives false.
     */
    public boolean hasPendingRecords(){
        Cursor c = null;
        synchronized (lock) {
            try {
                String sql = String.format("SELECT  * FROM %s where %s=%s",tableName, "state", 1);
                c = database.rawQuery(sql, null);
                int count = c.getCount();
                return count > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return false;
        }
    }

    /**
     * The latest pending row strictly before start, found by ordering descending: with pending
     * rows at 100, 200 and 300, a start of 200 gives 100.
     */
    public TranslationSegment findPreviousRecord(long start){
        Cursor c = null;
        synchronized (lock) {
            try {
                c = database.query(tableName, new String[]{"start_time", "end_time", "state", "trans"},
                        "start_time<? AND state=?"
                        , new String[]{(start + ""), "1"}, null, null, "start_time DESC ");
                while (c.moveToNext()) {
                    long start2 = c.getLong(c.getColumnIndex("start_time"));
                    long end = c.getLong(c.getColumnIndex("end_time"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    String result = c.getString(c.getColumnIndex("trans"));
                    return new TranslationSegment(start2, end, state, result, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }

    /**
     * The share of rows in state 2: 3 uploaded out of 4 rows gives 0.75. If the second query
     * fails, uploaded stays 0 and the ratio is 0.
     */
    public double getCompletionRatio() {
        Cursor c = null;
        synchronized (lock) {
            int total = 0;
            int uploaded = 0;
            try {
                String sql = "SELECT  * FROM " + tableName;
                c = database.rawQuery(sql, null);
                total = c.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            // an empty or unreadable table counts as complete
            if (total <= 0)
                return 1.0;
            try {
                c = database.query(tableName, new String[]{"end_time", "state", "trans"},
                        "state=?", new String[]{"2"}, null, null, "start_time");
                uploaded = c.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return uploaded * 1.0 / total;
        }
    }

    /**
     * Maps the segment's type to the state column. The date and text columns are not set here.
     */
    private ContentValues toContentValues(TranslationSegment part){
        ContentValues cv = new ContentValues();
        cv.put("start_time", part.getStartTime());
        cv.put("end_time", part.getEndTime());
        cv.put("state", part.getType());
        return cv;
    }

    public void addRecord(TranslationSegment part){
        if(part != null){
            synchronized (lock) {
                ContentValues cv = toContentValues(part);
                database.insert(tableName, null, cv);
            }
        }
    }

    /**
     * The condition is built from the number itself, so every row whose start_time equals start
     * gets the new state.
     */
    public void updateState(long start, int state){
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("state", state);
            String sql = String.format("%s=%d", "start_time", start);
            database.update(tableName, cv, sql, null);
        }
    }

}
