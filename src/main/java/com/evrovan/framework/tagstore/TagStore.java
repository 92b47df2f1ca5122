/*
 * Tag storage operations: adding, reading, counting and removing tags, telling listeners about id
 * and name changes, and creating or upgrading the backing table on a given database.
 */
package com.evrovan.framework.tagstore;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface TagStore {
    void addListener(TagChangeListener listener);

    boolean addTag(String name);

    void broadcastTagChange(long oldId, long newId, String name);

    void broadcastTagRemoved(long id, String name);

    void clearAll();

    int countTags();

    boolean deleteById(long serverId);

    boolean insertSynced(long serverId, String name);

    void insertRecord(TagRecord record);

    List<TagRecord> listTags();

    void onCreate(SQLiteDatabase db);

    void removeListener(TagChangeListener listener);

    void upgradeFrom(SQLiteDatabase db, int oldVersion);
}
