/*
 * Stores tags in a SQLite table through a lazily built SyncedTableOperator and serves as their
 * sync source. Local edits read and write the table directly. getDataItems turns pending rows into
 * serialized CacheEntry items, and applyUpdates and applyCommits write server results back inside
 * one transaction, settling name clashes by renaming or by replacing the local id. When the server
 * changes or removes a tag id, the dictation DAO is told and a local broadcast reaches every
 * registered TagChangeListener through one shared receiver.
 */
package com.evrovan.framework.tagstore;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.article.CacheProto.CacheEntry;
import com.evrovan.framework.article.CacheProto.CacheEntry.CacheEntryBuilder;
import com.evrovan.framework.sqlite.SyncedTableOperator;
import com.evrovan.framework.sync.core.SyncSource;
import com.evrovan.framework.sync.core.SyncVersion;
import com.evrovan.framework.sync.core.SyncVersionRegistry;
import com.evrovan.framework.sync.model.SyncDataItem;
import com.evrovan.framework.sys.SystemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SqliteTagStore implements TagStore, SyncSource {
    private static final String addTypeColumnSql;
    private static final String countSql;
    private static final String createTableSql;
    private static final String deleteAllSql;
    /**
     * Shared by all instances and guarded by lock, so a listener added through any store hears
     * every tag_change_msg broadcast.
     */
    private static List<TagChangeListener> listeners;
    private static final Object lock;
    /**
     * Registered on the first addListener and unregistered when the list empties, so at most one
     * is registered at a time.
     */
    private static BroadcastReceiver receiver;
    private static final String selectAllSql;
    private static final String selectByIdSql;
    private static final String selectByPathSql;
    private final SQLiteOpenHelper dbHelper;
    /**
     * Built lazily by openTable and then reused; the first database handed in decides which
     * connection it wraps.
     */
    private SyncedTableOperator table;
    private final CacheDao dictationDao;

    class TagChangeReceiver extends BroadcastReceiver {
        TagChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "tag_change_msg")) {
                // A missing id extra reads as -100, and a missing new id falls back to the old
                // one, so a broadcastTagRemoved notice reaches listeners with newId equal to id.
                long id = intent.getLongExtra("tag_change_id", -100);
                long newId = intent.getLongExtra("tag_change_id_new", id);
                String name = intent.getStringExtra("tag_change_name");
                List<TagChangeListener> copy;
                // The list is copied under the lock so listeners can add or remove themselves
                // during dispatch without touching the list being iterated.
                synchronized (SqliteTagStore.lock) {
                    copy = new ArrayList<>(SqliteTagStore.listeners);
                }
                for (TagChangeListener listener : copy) {
                    listener.onTagChanged(id, newId, name);
                }
            }
        }
    }

    static {
        lock = new Object();
        createTableSql = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY,%s TEXT, %s INTEGER, %s INTEGER DEFAULT 0)", new Object[]{"table_dication_tag", "_id", "path", "can_modify", "type"});
        // Rows whose del_state is 1 are hidden from reads, counts and path lookups; only
        // queryUnsynced still sees them.
        selectAllSql = String.format("SELECT * FROM %s WHERE %s <> 1 ORDER BY %s", new Object[]{"table_dication_tag", "del_state", "_id"});
        deleteAllSql = String.format("DELETE FROM %s", new Object[]{"table_dication_tag"});
        // The doubled %% survives this first format as a %s placeholder that is filled per query;
        // in the path query it sits inside quotes.
        selectByIdSql = String.format("SELECT * FROM %s WHERE %s = %%s AND %s <> 1", new Object[]{"table_dication_tag", "_id", "del_state"});
        selectByPathSql = String.format("SELECT * FROM %s WHERE %s = '%%s' AND %s <> 1", new Object[]{"table_dication_tag", "path", "del_state"});
        countSql = String.format("SELECT COUNT(*) FROM %s WHERE %s <> 1", new Object[]{"table_dication_tag", "del_state"});
        // Run only by upgradeFrom, for databases at version 3.
        addTypeColumnSql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", new Object[]{"table_dication_tag", "type"});
    }

    /**
     * The helper is read only by getTable, so a store built with null can still run onCreate,
     * upgradeFrom and the broadcast methods, but anything reaching getTable needs a real helper;
     * the dictation DAO is fetched from SystemHolder either way.
     */
    public SqliteTagStore(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.dictationDao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    private SyncedTableOperator getTable() {
        // Asks the helper for a writable database on every call, though only the first call's
        // database is used to build the operator.
        return openTable(this.dbHelper.getWritableDatabase());
    }

    private SyncedTableOperator openTable(SQLiteDatabase db) {
        synchronized (this) {
            if (this.table == null) {
                this.table = new SyncedTableOperator(db, "table_dication_tag");
                // CREATE TABLE IF NOT EXISTS runs once per instance, when the operator is first
                // built.
                this.table.execSql(createTableSql);
            }
            return this.table;
        }
    }

    @Override
    public boolean addTag(String name) {
        boolean z = false;
        // A name already held by a non-deleted row is refused with false. An empty or null name
        // finds no match, because queryByPath returns no cursor for it, so it is inserted.
        if (findRecordByPath(name) == null) {
            long nowTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            // The new id is the current time in milliseconds, and the upsert below is keyed on
            // path, not on this id.
            values.put("_id", Long.valueOf(nowTime));
            values.put("path", name);
            values.put("can_modify", Boolean.valueOf(true));
            values.put("type", Integer.valueOf(0));
            z = getTable().insertOrUpdate(values, "path") > 0;
        }
        return z;
    }

    @Override
    public boolean deleteById(long serverId) {
        // The id is compared as a quoted string; true means at least one row was affected.
        return getTable().delete(String.format("%s='%s'", new Object[]{"_id", String.valueOf(serverId)}), null) > 0;
    }

    @Override
    public void clearAll() {
        try {
            // Failures are logged and ignored, so callers cannot tell whether rows were removed.
            getTable().execStatement(deleteAllSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int countTags() {
        int result = 0;
        Cursor cursor = null;
        try {
            // Any failure, such as a missing table, is logged and gives 0; the cursor is closed on
            // every path.
            cursor = getTable().rawQuery(countSql, null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return result;
    }

    private void removeById(long serverId) {
        // Goes through purge rather than delete; applyChanges uses it for server-side deletions.
        getTable().purge("_id", Long.valueOf(serverId));
    }

    @Override
    public boolean insertSynced(long serverId, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", Long.valueOf(serverId));
        values.put("path", name);
        values.put("can_modify", Boolean.valueOf(true));
        // Upserts keyed on _id with sync_state 0; can_modify is always true and no type value is
        // written.
        values.put("sync_state", Integer.valueOf(0));
        return getTable().insertOrUpdate(values, "_id") > 0;
    }

    public long getTagIdByPath(String tag) {
        TagRecord record = findRecordByPath(tag);
        // -1 means no non-deleted row has this name; applyChanges treats only ids above 0 as a
        // match.
        return record != null ? record.id : -1;
    }

    @Override
    public List<TagRecord> listTags() {
        List<TagRecord> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come ordered by _id without soft-deleted ones, and an empty table gives an
            // empty list. Unlike countTags, exceptions propagate after the cursor is closed.
            cursor = queryAll();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    records.add(readRecord(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return records;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses the database passed in rather than the helper, which is why TagManager can call it
        // on a store built with a null helper.
        if (this.table == null) {
            this.table = new SyncedTableOperator(db, "table_dication_tag");
        }
        this.table.execSql(createTableSql);
    }

    @Override
    public void upgradeFrom(SQLiteDatabase db, int oldVersion) {
        // Example: from version 2 only the create statement runs; from version 3 the type column
        // is added and the version record is cleared; version 4 and above change nothing.
        if (oldVersion < 3) {
            openTable(db).execSql(createTableSql);
        } else if (oldVersion < 4) {
            openTable(db).execSql(createTableSql);
            db.execSQL(addTypeColumnSql);
            getVersionTracker().clear();
        }
    }

    @Override
    public void insertRecord(TagRecord record) {
        // Skipped when a non-deleted row already has the path, so merging never adds a second row
        // with that name. Otherwise the record's own id, flag and type are kept and sync_state is
        // set to 0.
        if (findRecordByPath(record.path) == null) {
            ContentValues values = new ContentValues();
            values.put("_id", Long.valueOf(record.id));
            values.put("path", record.path);
            values.put("can_modify", Boolean.valueOf(record.canModify));
            values.put("type", Integer.valueOf(record.type));
            values.put("sync_state", Integer.valueOf(0));
            getTable().insertOrUpdate(values, "_id");
        }
    }

    @Override
    public void addListener(TagChangeListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per notice until
        // it is removed twice.
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
            if (receiver == null) {
                receiver = new TagChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("tag_change_msg");
                SystemHolder.getInstance().getBroadcastManager().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void removeListener(TagChangeListener listener) {
        synchronized (lock) {
            if (listeners != null) {
                listeners.remove(listener);
            }
            // The receiver is unregistered once no listener is left, and the next addListener
            // builds and registers a new one.
            if (receiver != null && (listeners == null || listeners.isEmpty())) {
                SystemHolder.getInstance().getBroadcastManager().unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    @Override
    public void broadcastTagRemoved(long id, String name) {
        // No new-id extra is put, so TagChangeReceiver reports newId equal to id.
        Intent intent = new Intent("tag_change_msg");
        intent.putExtra("tag_change_id", id);
        intent.putExtra("tag_change_name", name);
        SystemHolder.getInstance().getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void broadcastTagChange(long oldId, long newId, String name) {
        Intent intent = new Intent("tag_change_msg");
        intent.putExtra("tag_change_id", oldId);
        intent.putExtra("tag_change_id_new", newId);
        intent.putExtra("tag_change_name", name);
        SystemHolder.getInstance().getBroadcastManager().sendBroadcast(intent);
    }

    private TagRecord readRecord(Cursor cursor) {
        // can_modify was written as a Boolean, so 1 reads back as true and any other value as
        // false.
        return new TagRecord(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("path")), cursor.getInt(cursor.getColumnIndex("can_modify")) == 1, cursor.getInt(cursor.getColumnIndex("type")));
    }

    private TagRecord findRecordByPath(String path) {
        // Returns null for an empty path, for no match, or for a query failure, which is logged.
        TagRecord record = null;
        Cursor cursor = null;
        try {
            cursor = queryByPath(path);
            if (cursor != null && cursor.moveToFirst()) {
                record = readRecord(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return record;
    }

    private Cursor queryAll() {
        return getTable().rawQuery(selectAllSql, null);
    }

    private Cursor queryByPath(String path) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(path)) {
            // the path is placed inside a quoted SQL literal, so single quotes are doubled
            cursor = getTable().rawQuery(String.format(selectByPathSql, new Object[]{path.replace("'", "''")}), null);
        }
        return cursor;
    }

    private Cursor queryUnsynced() {
        Cursor cursor = null;
        try {
            // Selects rows not marked synced plus soft-deleted ones, which the other queries hide.
            // In SQL a NULL sync_state does not satisfy <> 1, so such a row is left out unless
            // del_state is 1. A failure gives a null cursor.
            cursor = getTable().query(String.format(Locale.getDefault(), "%s <> 1 OR %s = 1", new Object[]{"sync_state", "del_state"}), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    private void syncTagId(long oldId, long newId) {
        // Asks the dictation DAO to move the folder at oldId to newId, so its records follow the
        // tag's new id.
        this.dictationDao.moveFolder(oldId, newId);
    }

    private void syncDelete(long id) {
        this.dictationDao.deleteFolderRecords(id);
    }

    /**
     * fromServerUpdate is true for downloaded updates and false for acknowledged commits. A null
     * list returns true with nothing done, and an empty user id returns false. Any exception, such
     * as a non-numeric server id, rolls back every row change in the batch and returns false, but
     * broadcasts already sent are not recalled.
     */
    private boolean applyChanges(List<SyncDataItem> items, boolean fromServerUpdate) {
        boolean z = false;
        if (items == null) {
            return true;
        }
        if (TextUtils.isEmpty(SystemHolder.getInstance().getComponent(AccountDb.class).getUserId())) {
            return false;
        }
        SyncedTableOperator op = getTable();
        op.getDatabase().beginTransaction();
        try {
            for (SyncDataItem item : items) {
                long serverId = Long.parseLong(item.getServerId());
                // A delete purges the row, deletes the dictation records of that folder, and
                // broadcasts the old id with new id -1 and no name.
                if (TextUtils.equals(item.getOperation(), "delete")) {
                    removeById(serverId);
                    syncDelete(serverId);
                    broadcastTagChange(serverId, -1, null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("_id", Long.valueOf(serverId));
                    boolean found = false;
                    if (fromServerUpdate) {
                        String newName;
                        CacheEntry proto = null;
                        try {
                            proto = CacheEntry.parseFrom(item.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An item whose data does not parse is skipped, and the rest of the batch
                        // still applies.
                        if (proto == null) {
                            continue;
                        }
                        newName = proto.getName();
                        // The server's tag id travels in the proto's date field, as getDataItems
                        // writes it, so a local row with the same name but a different id is a
                        // clash.
                        long oldId = getTagIdByPath(proto.getName());
                        if (oldId > 0 && oldId != proto.getDate()) {
                            // Example: local 'Work' has id 100 and the server sends a type 1
                            // 'Work' with id 200. If 'Work(1)' holds a type 0 tag and 'Work(2)' is
                            // free, the server row is stored as 'Work(2)' and local 'Work' stays.
                            // If all 99 slots are held by other types, the original name is kept.
                            if (proto.getType() == 1) {
                                // use a free "name(n)", or take over a numbered tag of type 1
                                for (int i = 1; i < 100; i++) {
                                    newName = String.format(Locale.getDefault(), "%s(%d)", new Object[]{proto.getName(), Integer.valueOf(i)});
                                    TagRecord record = findRecordByPath(newName);
                                    if (record == null) {
                                        found = true;
                                        break;
                                    } else if (record.type == 1) {
                                        // A type 1 row in the slot is replaced: its folder moves
                                        // to the server id and listeners see the id change under
                                        // the numbered name.
                                        deleteById(record.id);
                                        syncTagId(record.id, proto.getDate());
                                        broadcastTagChange(record.id, proto.getDate(), newName);
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    newName = proto.getName();
                                }
                            } else {
                                // For other types the local row gives way: local 'Work' with id
                                // 100 against server id 200 deletes row 100, moves its folder to
                                // 200 and broadcasts (100, 200, 'Work').
                                deleteById(oldId);
                                syncTagId(oldId, proto.getDate());
                                broadcastTagChange(oldId, proto.getDate(), proto.getName());
                            }
                        }
                        // Overrides the _id set from getServerId above with the id carried in the
                        // proto.
                        values.put("_id", Long.valueOf(proto.getDate()));
                        values.put("path", newName);
                        values.put("can_modify", Boolean.valueOf(true));
                        values.put("type", Integer.valueOf(proto.getType()));
                        values.put("mod_time", Long.valueOf(proto.getLastModify()));
                    } else {
                        // A commit carries only the id and modification time, so only those
                        // columns are written for the row.
                        values.put("mod_time", Long.valueOf(item.getLastModify()));
                    }
                    // Only a row renamed into a "name(n)" slot goes through insertOrUpdate. All
                    // other server rows go through insertOrUpdateSynced.
                    if (found) {
                        op.insertOrUpdate(values, "_id");
                    } else {
                        op.insertOrUpdateSynced(values, "_id");
                    }
                }
            }
            // Reached only if no item threw; endTransaction in finally then commits, and on any
            // earlier exception it rolls back.
            op.getDatabase().setTransactionSuccessful();
            z = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            op.getDatabase().endTransaction();
        }
        return z;
    }

    @Override
    public boolean applyUpdates(List<SyncDataItem> items) {
        return applyChanges(items, true);
    }

    @Override
    public boolean applyCommits(List<SyncDataItem> items) {
        return applyChanges(items, false);
    }

    @Override
    public List<SyncDataItem> getDataItems() {
        List<SyncDataItem> dataItems = new ArrayList<>();
        // An empty user id gives an empty list, while a failed query or no pending rows give null,
        // so callers must handle both.
        if (TextUtils.isEmpty(SystemHolder.getInstance().getComponent(AccountDb.class).getUserId())) {
            return dataItems;
        }
        Cursor cursor = queryUnsynced();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        boolean delete = cursor.getInt(cursor.getColumnIndex("del_state")) == 1;
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        long modTime = cursor.getLong(cursor.getColumnIndex("mod_time"));
                        String name = cursor.getString(cursor.getColumnIndex("path"));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        CacheEntryBuilder proto = CacheEntry.newBuilder();
                        // _id is stored in the proto's date field, which applyChanges reads back
                        // as the tag id.
                        proto.setDate(id);
                        proto.setLastModify(modTime);
                        proto.setDate(id);
                        proto.setName(name);
                        proto.setType(type);
                        String serverId = String.valueOf(id);
                        // Example: a row with _id 200, path 'Work', del_state 0 and mod_time 5
                        // becomes an item with server id '200', operation 'insert' and
                        // modification time 5.
                        String operation = delete ? "delete" : "insert";
                        dataItems.add(new SyncDataItem(serverId, proto.buildChecked().toByteArray(), operation, modTime));
                    } while (cursor.moveToNext());
                } else {
                    dataItems = null;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        } else {
            dataItems = null;
        }
        return dataItems;
    }

    @Override
    public SyncVersion getVersionTracker() {
        // Looks up the version record under one fixed key on every call, so all instances use the
        // same key.
        return SyncVersionRegistry.get("DictationRecordTag");
    }
}
