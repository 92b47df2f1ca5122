/*
 * Declares one account's upload store: queuing audio files as upload rows, running and stopping
 * the pending uploads, querying, clearing and deleting rows, checksum and remote-size helpers, and
 * creating and upgrading its table.
 */
package com.evrovan.framework.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.framework.cache.upload.model.ChunkInfo;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.speech.framework.audio.source.SpeechSeekableSource;

public interface UploadStore {

    // 添加上传任务
    void addTask(long audioId, String fileName);

    /**
     * Queues the same audio id under a second row id, so both rows coexist.
     */
    void addTaskForced(long audioId, String fileName);

    AsyncTask2<?> createUploadTask(SpeechSeekableSource source, ChunkInfo chunk,
                                   UploadCallback callback, long logId);

    // start remaining tasks
    void startUpload(UploadResultListener callable);

    void stopUpload();

    // tasks get
    Cursor queryAll();

    // tasks clear
    void clearAll();

    // 任务删除
    void deleteTask(long audioId);

    // 文件MD5
    String fileMd5(String speexFilePath);

    // 远端文件大小
    int fetchRemoteSize(long audioId);

    /**
     * Inserts the chunk or replaces the row with its id.
     */
    void saveRecord(ChunkInfo chunk);

    // 数据库初始化
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion);
}
