package com.evrovan.framework.tagstore;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sqlite.DbUpgradeListener;
import com.evrovan.framework.sys.SystemContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one TagStore per key, either a user id or the files dir. Stores are created lazily under
 * the instance lock and never evicted.
 */
public class TagManager implements DbUpgradeListener, TagRepository {
    private Map<String, TagStore> cache;
    private final AccountDb accountSettings;
    private final SystemContext serviceLocator;

    public TagManager(SystemContext serviceLocator, AccountDb accountSettings) {
        this.cache = new HashMap<>();
        this.serviceLocator = serviceLocator;
        this.accountSettings = accountSettings;
    }

    public TagStore getCurrentTagStore() {
        TagStore tagStore;
        synchronized (this) {
            // Keyed by the files dir and built on getDatabase(), while getTagStore builds on
            // openDatabase(). Whichever call creates the entry for a key first decides the helper.
            String key = this.serviceLocator.getFilesDir();
            if (!this.cache.containsKey(key)) {
                this.cache.put(key, new SqliteTagStore(this.serviceLocator.getDatabase()));
            }
            tagStore = this.cache.get(key);
        }
        return tagStore;
    }

    /**
     * Lookup order is cache, then the logged-in user id, then the files dir. Any other id gives
     * null. The nested getTagStore/getCurrentTagStore calls re-enter the same lock.
     */
    private TagStore findTag(String serverId) {
        TagStore tag = null;
        synchronized (this) {
            if (this.cache.containsKey(serverId)) {
                tag = this.cache.get(serverId);
            } else if (TextUtils.equals(serverId, this.accountSettings.getUserId())) {
                tag = getTagStore();
            } else if (TextUtils.equals(serverId, this.serviceLocator.getFilesDir())) {
                tag = getCurrentTagStore();
            }
        }
        return tag;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 0 or below is a fresh database and creates the table. Versions 1 to 3 are
        // upgraded; 4 and later are left alone.
        if (oldVersion <= 0) {
            new SqliteTagStore(null).onCreate(db);
        } else if (oldVersion < 4) {
            new SqliteTagStore(null).upgradeFrom(db, oldVersion);
        }
    }

    @Override
    public TagStore getTagStore() {
        TagStore tagStore;
        synchronized (this) {
            String key;
            // While logged out, the key is the files dir, the same key getCurrentTagStore uses.
            if (this.accountSettings.isLoggedIn()) {
                key = this.accountSettings.getUserId();
            } else {
                key = this.serviceLocator.getFilesDir();
            }
            if (!this.cache.containsKey(key)) {
                this.cache.put(key, new SqliteTagStore(this.serviceLocator.openDatabase()));
            }
            tagStore = this.cache.get(key);
        }
        return tagStore;
    }

    @Override
    public boolean mergeTags(String localServerId, String remoteServerId) {
        boolean result = false;
        TagStore tagStore = findTag(localServerId);
        TagStore tagStoreR = findTag(remoteServerId);
        // Merges only when both ids resolve to stores. The result is false if copying throws.
        if (tagStore != null && tagStoreR != null) {
            try {
                // insertRecord skips names already live in the target, so same-named tags are
                // dropped, not overwritten.
                for (TagRecord value : tagStore.listTags()) {
                    tagStoreR.insertRecord(value);
                }
                // The source is cleared only after every record was copied. On an exception it
                // keeps its rows.
                if (tagStore != tagStoreR) {
                    tagStore.clearAll();
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
