/*
 * Stores pingback records in a SQLite table named pingback and applies accumulation rules by
 * record type: type 1 counts are summed per name, and type 2 entries are either replaced by name
 * or appended. The table is created on first access through getTable, and the TableOperator is
 * cached for the life of the DAO. Upload code reads a batch with queryTop and then calls decrement
 * for each sent record, which subtracts the sent counts or deletes the sent rows. Query methods
 * print exceptions and return null or an empty list; insert, update and delete let exceptions
 * reach the caller.
 */
package com.evrovan.framework.pingback;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.framework.pingback.model.PingbackRecord;
import com.evrovan.framework.sqlite.TableOperator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pingback数据访问类
 *
 */
public class PingbackDao {
    /**
     * Columns: _id integer key, name text, count integer, content text and type integer, in the
     * order the format arguments fill them.
     */
    private final static String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s"
                    + " ( "
                    + "%s " /* 主键 */ + " INTEGER PRIMARY KEY,"
                    + " %s " /* Key */ + " TEXT,"
                    + " %s " /* 值 */ + "INTEGER,"
                    + " %s " /* 发送内容 */ + " TEXT,"
                    + " %s " /* 映射数据类型 */ + "INTEGER"
                    + ")",
            "pingback", "_id", "name", "count", "content", "type");
    private final SQLiteOpenHelper dbHelper;
    /**
     * Created once and then bound to the database returned by the first getWritableDatabase call.
     */
    private TableOperator table;

    /**
     * 说明：构造方法
     *
     * @param dbHelper 数据库操作类
     */
    public PingbackDao(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 打开表操作
     */
    private TableOperator getTable() {
        return openTable(dbHelper.getWritableDatabase());
    }

    /**
     * 打开表操作
     *
     * @param database 数据库对象
     */
    private TableOperator openTable(SQLiteDatabase database) {
        // The lock lets concurrent first callers create the operator and run CREATE TABLE only
        // once; later calls return the cached operator.
        synchronized (this) {
            if (null == table) {
                table = new TableOperator(database, "pingback");
                table.execSql(CREATE_TABLE_SQL);
            }
        }

        return table;
    }

    private PingbackRecord readRecord(Cursor cursor) {
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        final String key = cursor.getString(cursor.getColumnIndex("name"));
        final int count = cursor.getInt(cursor.getColumnIndex("count"));
        final String content  =  cursor.getString(cursor.getColumnIndex("content"));
        final int type= cursor.getInt(cursor.getColumnIndex("type"));
        final PingbackRecord record = new PingbackRecord(key, count, content, type);
        // The record constructor takes no id, so the row key is set afterwards; decrement relies
        // on it to delete the exact row that was read.
        record.id = id;
        return record;
    }

    /**
     * Type 1 ignores dataType: if the name exists, the counts are added, so an existing 3 plus a
     * new 2 stores 5. Type 2 with dataType 1 replaces by name, with dataType 2 appends, and with
     * any other value stores nothing. Records of any other type are dropped. The lookup and the
     * write are separate statements, not one atomic step.
     */
    public void save(PingbackRecord record, int dataType) {
        //当统计类型为类型1的数据时，如果该键值已存在，则累计数量
        if (record.type == 1) {
            final PingbackRecord nrecord = findByName(record.name);
            if (nrecord == null) {
                insert(record);
            } else {
                // The caller's record is changed in place and now holds the total.
                record.count += nrecord.count;
                // update matches on name, so every row with that name is overwritten.
                update(record);
            }

        }

        //记录数据类型为实时性数据
        else if (record.type == 2) {
            switch (dataType) {
                case 1: //如果强制唯一，则更新已有记录
                    if (findByName(record.name) != null) {
                        update(record);
                    } else {
                        insert(record);
                    }
                    break;
                case 2: //追加新记录
                    insert(record);
                    break;
                default:
                    break;
            }
        }
    }

    public PingbackRecord findByName(String key) {
        PingbackRecord record = null;
        Cursor cursor = null;

        try {
            // sqlEscapeString quotes the key and doubles any quote inside it; if several rows
            // share the name, only the first one returned is used.
            final String selection = String.format(Locale.getDefault(), "%s = %s", "name",
                    DatabaseUtils.sqlEscapeString(key));
            cursor = getTable().query(selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    record = readRecord(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return record;
    }


    public ArrayList<PingbackRecord> queryTop(int number) {
        Cursor c = null;
        PingbackRecord record = null;
        final ArrayList<PingbackRecord> results = new ArrayList<PingbackRecord>();
        try {
            // 未指定数量时默认取500条
            if (number <= 0) {
                number = 500;
            }

            // The LIMIT is appended to the WHERE text. Only rows with a positive count are
            // returned, so a type 2 row is read only if its stored count is above zero.
            final String select = String.format(Locale.US, "%s > 0  LIMIT %d",
                    "count", number);

            c = getTable().query(select, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        record = readRecord(c);
                        results.add(record);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return results;
    }

    public void insert(PingbackRecord record) {
        // 入库
        final String insertSql = String.format(Locale.getDefault(), "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                "pingback", "name", "count", "content", "type");
        // Bind arguments carry the values, so names and content need no escaping here.
        getTable().getDatabase().execSQL(insertSql,
                new Object[]{record.name, record.count, record.content, record.type});
    }

    public void update(PingbackRecord record) {
        final String updateSql = String.format(Locale.getDefault(), "UPDATE %s SET %s=?, %s=?, %s=?, %s=? WHERE %s=?",
                "pingback", "name", "count", "content", "type", "name");
        getTable().getDatabase().execSQL(updateSql,
                new Object[]{record.name, record.count, record.content, record.type, record.name});
    }

    /**
     * The id is formatted with Locale.US so its digits stay ASCII in the SQL text.
     */
    public void deleteById(int id) {
        final String deleteSql = String.format(Locale.US, "DELETE FROM %s WHERE %s=%d",
                "pingback", "_id", id);
        getTable().getDatabase().execSQL(deleteSql);
    }

    /**
     * Called after a successful upload with the record as it was read. If the type 1 row no longer
     * exists, nothing happens. Type 2 deletes only the sent row by id, so rows appended after the
     * read survive.
     */
    public void decrement(PingbackRecord record) {
        //如果是计数性质的pingback
        if (record.type == 1) {
            PingbackRecord temp = findByName(record.name);
            if (temp != null) {
                // The current stored count is used, not the sent snapshot. If 5 was read and sent
                // while a save raised the row to 7, then 7 - 5 = 2 stays for the next upload. The
                // result is clamped at 0, and a zero count deletes the row.
                record.count = Math.max(temp.count - record.count, 0);

                if (record.count == 0) {
                    deleteById(record.id);
                } else {
                    update(record);
                }
            }
        }
        //实时类型的pingback
        else if (record.type == 2) {
            deleteById(record.id);
        }
    }
}
