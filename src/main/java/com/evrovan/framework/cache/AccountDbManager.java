/*
 * Keeps one dictation DAO per account and moves records between them. A DAO is keyed by the user
 * id when logged in and by the files directory path otherwise. A receiver registered in the
 * constructor calls onAccountChanged on each account-change broadcast, which resolves the current
 * DAO and notifies it. getDao, getDefaultDataStore and getDataStore use the shared map only under
 * the instance lock, so each key gets at most one DAO. isSameAccount copies rows from one store to
 * another, migrates linked tables and empties the source, while onUpgrade creates or upgrades the
 * dictation tables by schema version.
 */
package com.evrovan.framework.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.crypto.IoUtils;
import com.evrovan.framework.sqlite.DbUpgradeListener;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.TranslationTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDbManager implements DbUpgradeListener, DictationDaoProvider {

    private final SystemContext systemContext;
    private final AccountDb accountManager;

    public AccountDbManager(SystemContext systemContext, AccountDb accountManager) {
        this.systemContext = systemContext;
        this.accountManager = accountManager;

        // Field initializers such as dataStores run before this body, so the map already exists if
        // a broadcast arrives right after registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_account_change");
        SystemHolder.getInstance().getBroadcastManager()
                .registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (TextUtils.equals(intent.getAction(),
                                "intent_action_account_change")) {
                            onAccountChanged();
                        }
                    }
                }, filter);
    }

    /**
     * Maps a user id or the files directory path to its DAO. Entries are never removed, so each
     * DAO stays cached for this manager's lifetime.
     */
    private Map<String, CacheDao> dataStores = new HashMap<>();

    /**
     * 返回听写的数据库连接
     */
    @Override
    public CacheDao getDao() {
        synchronized (this) {
            String userId;
            if (accountManager.isLoggedIn()) {
                userId = accountManager.getUserId();
            } else {
                userId = systemContext.getFilesDir();
            }

            // Whichever of getDao and getDefaultDataStore first creates the files-directory entry
            // decides its database: openDatabase here or getDatabase there.
            if (!dataStores.containsKey(userId)) {
                dataStores.put(userId, new DictationRecordDao(
                        systemContext.openDatabase()));
            }
            return dataStores.get(userId);
        }
    }

    /**
     * 返回默认的数据库连接
     *
     * @return 数据库连接
     */
    public CacheDao getDefaultDataStore() {
        synchronized (this) {
            String filesDir = systemContext.getFilesDir();
            if (!dataStores.containsKey(filesDir)) {
                dataStores.put(filesDir, new DictationRecordDao(
                        systemContext.getDatabase()));
            }
            return dataStores.get(filesDir);
        }
    }

    /**
     * 根据用户号返回数据库连接
     *
     * @param userId 用户号
     * @return 数据库连接
     */
    private CacheDao getDataStore(String userId) {
        synchronized (this) {
            CacheDao dataStore;
            // A cached entry wins. Otherwise only the current user's id or the files directory can
            // create a DAO, and any other uncached id yields null.
            if (dataStores.containsKey(userId)) {
                dataStore = dataStores.get(userId);
            } else if (TextUtils.equals(userId, accountManager.getUserId())) {
                // Synchronized blocks are reentrant, so getDao can take the lock this thread
                // already holds.
                dataStore = getDao();
            } else if (TextUtils.equals(userId, systemContext.getFilesDir())) {
                dataStore = getDefaultDataStore();
            } else {
                dataStore = null;
            }
            return dataStore;
        }
    }

    /**
     * 将一个账号的听写数据迁移到另外一个账号
     *
     * @param fromId 被迁移的账户id
     * @param toId   目标账户id
     * @return 两个账号的数据库连接都存在时返回true
     */
    @Override
    public boolean isSameAccount(String fromId, String toId) {
        CacheDao fromDataStore = getDataStore(fromId);
        CacheDao toDataStore = getDataStore(toId);
        Cursor cursor = null;
        boolean success;
        // success only needs both stores to exist. When both resolve to the same DAO, for example
        // when fromId equals toId, nothing is copied and true is still returned.
        if ((success = fromDataStore != null && toDataStore != null)
                && fromDataStore != toDataStore) {
            try {
                cursor = fromDataStore.queryAll();
                List<Long> toTranslate = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    long id;
                    do {
                        // Source ids are collected for TranslationTable while each row is copied
                        // to the target as it is read.
                        id = cursor.getLong(cursor.getColumnIndex("_id"));
                        toTranslate.add(id);
                        toDataStore.copyRow(cursor);
                    } while (cursor.moveToNext());
                }

                TranslationTable.migrateTables(toTranslate, fromDataStore.getDatabase(),
                        toDataStore.getDatabase());
                // The source is cleared only after copying and migration. If either throws, the
                // source stays intact, rows already copied remain in the target, and the method
                // still returns true.
                fromDataStore.deleteAll();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor on every path, including after an exception.
                IoUtils.closeQuietly(cursor);
            }
        }

        return success;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 0 or below creates the tables, versions 1 and 2 are upgraded in place, and 3 or
        // above is left unchanged. The DAO is built with a null database and is handed db
        // directly.
        if (oldVersion <= 0) {
            new DictationRecordDao(null).createTables(db);
        } else if (oldVersion < 3) {
            new DictationRecordDao(null).upgradeTables(db, oldVersion);
        }
    }

    /**
     * 在账号信息发生改变时调用
     */
    public void onAccountChanged() {
        // Resolves the DAO for the account that is now current, creating it if needed, before
        // notifying it.
        getDao().notifyChanged();
    }
}
