package com.evrovan.framework.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.evrovan.framework.article.DictationItem;

import java.util.List;

/**
 * 听写记录的存取，每个账号一份。Numbers below 0 and null strings of an item mean "leave the
 * column as it is"; deletes are soft until the sync sends them.
 */
public interface CacheDao {
    SQLiteDatabase getDatabase();

    void createTables(SQLiteDatabase db);

    void upgradeTables(SQLiteDatabase db, int oldVersion);

    DictationItem readItem(Cursor cursor);

    void insertItem(DictationItem item);

    /**
     * Copies the cursor's row into this store.
     */
    void copyRow(Cursor cursor);

    void updateDetails(long id, String title, String translate, String comment, int wordCount);

    void updateItem(long id, int status, int flag, long sampleCount);

    void updateName(long id, String title);

    DictationItem findItem(long id);

    int getItemType(long id);

    void deleteItem(long id);

    void deleteAll();

    /**
     * Marks the record unsynced.
     */
    void markUnsynced(long id);

    Cursor queryAll();

    /**
     * type 0/1/2 or any other for all; folder -1 all, 0 the root; sort 1 by creation, else by
     * modification.
     */
    Cursor queryPages(int type, long folderId, int sortType);

    List<Pair<Long, Integer>> listIdTypes();

    void sendChangeBroadcast();

    /**
     * Tells the screens that the records changed (the change broadcast).
     */
    void notifyChanged();

    int getCount(long folderId);

    /**
     * Soft-deletes every record of the folder.
     */
    void deleteFolderRecords(long folderId);

    /**
     * Moves one record into the folder.
     */
    void moveToFolder(long id, long folderId);

    /**
     * Moves every record of one folder into another.
     */
    void moveFolder(long srcFolderId, long dstFolderId);

    /**
     * The record's type, -1 when there is no such record.
     */
    int getSize(long id);
}
