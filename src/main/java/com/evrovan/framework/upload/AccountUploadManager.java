package com.evrovan.framework.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.upload.model.ChunkInfo;
import com.evrovan.framework.sqlite.DbUpgradeListener;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.crypto.FilePath;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.IoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one FileUploadManager per account key: the user id when logged in, otherwise the files dir
 * path. The map is only touched under this object's lock.
 */
public class AccountUploadManager implements AccountUploadRouter, DbUpgradeListener {

    private final AccountDb accountDb;
    private final SystemContext systemContext;

    public AccountUploadManager(SystemContext context, AccountDb accountDb) {
        this.systemContext = context;
        this.accountDb = accountDb;

        final IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_account_change");
        // Any account-change broadcast stops every cached store; stores stay in the map and can be
        // restarted.
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "intent_action_account_change")) {
                    onAccountChanged();
                }
            }
        }, filter);
    }

    @Override
    public UploadStore getTask() {
        synchronized (this) {
            // 不同的用户获取不同的上传任务
            String key = accountDb.isLoggedIn() ?
                    accountDb.getUserId() : systemContext.getFilesDir();
            // When logged out the key equals getDefaultTask's key, so whichever method runs first
            // decides the database: openDatabase here, getDatabase there.
            if (!tasksByAccont.containsKey(key)) {
                tasksByAccont.put(key, new FileUploadManager(systemContext.openDatabase()));
            }
            return tasksByAccont.get(key);
        }
    }

    public UploadStore getDefaultTask() {
        synchronized (this) {
            // 不同的用户获取不同的上传任务
            String key = systemContext.getFilesDir();
            if (!tasksByAccont.containsKey(key)) {
                tasksByAccont.put(key, new FileUploadManager(systemContext.getDatabase()));
            }

            return tasksByAccont.get(key);
        }
    }

    /**
     * Ids that are neither cached, the current user nor the files dir yield null, which makes
     * copyDatabase fail. Nested getTask calls re-enter the same monitor.
     */
    private UploadStore getTaskFor(String userId) {
        synchronized (this) {
            // 不同的用户获取不同的上传任务
            if (tasksByAccont.containsKey(userId)) {
                return tasksByAccont.get(userId);
            }

            if (TextUtils.equals(userId, accountDb.getUserId())) {
                return getTask();
            }

            if (TextUtils.equals(userId, systemContext.getFilesDir())) {
                return getDefaultTask();
            }
        }

        return null;
    }

    /**
     * Copies every src row into dest as two rows, plain and forced, both with paths under dest's
     * directory. src is cleared only if the whole loop ran without throwing. Returns false when a
     * store cannot be resolved or the copy throws.
     */
    private boolean copyDatabase(String src, String dest) {

        UploadStore fromTask = getTaskFor(src);
        UploadStore toTask = getTaskFor(dest);
        if (toTask == null || fromTask == null || fromTask == toTask) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = fromTask.queryAll();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChunkInfo chunk = FileUploadManager.readRecord(cursor);
                    if (chunk != null) {
                        String destName = accountDb.getDataDir(TextUtils.equals(dest, systemContext.getFilesDir()) ? "" : dest);
                        String speexPath = CachePaths.speexPath(destName, chunk.getAudioId());
                        // The forced call stores its id with a "1" suffix, so both rows for one
                        // audio id coexist.
                        toTask.addTask(chunk.getAudioId(), speexPath);

                        String oniSpeexPath = CachePaths.oriSpeexPath(destName, chunk.getAudioId());
                        toTask.addTaskForced(chunk.getAudioId(), oniSpeexPath);

                    }
                } while (cursor.moveToNext());
            }
            fromTask.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return true;
    }

    /**
     * A regular file whose target already exists as a file is skipped, not overwritten. If src is
     * not a listable directory, listFiles gives null and the loop throws, so this returns false;
     * it also returns false when a file under src failed to copy.
     */
    private boolean copyFiles(String src, String dest, boolean directory) {
        boolean copied = true;
        // copy files
        try {
            if (directory) { // 文件夹
                File srcDir = new File(src);
                File[] children = srcDir.listFiles();
                for (File child : children) {
                    String next = FilePath.join(dest, child.getName()).getPath();
                    if (FileUtils.isFile(next)) {
                        if (child.isDirectory()) { // directory-file
                            copied &= copyFiles(child.getPath(), next, true);
                        }
                    } else {
                        if (child.isDirectory()) { // directory-directory
                            copied &= copyFiles(child.getPath(), next, true);
                        } else { // directory-file
                            copied &= FileUtils.copyFile(child.getPath(), next);
                        }
                    }
                }
            } else { // 文件

                copied = FileUtils.copyFile(src, dest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return copied;
    }

    /**
     * Moves each child into dest. A child whose target is already a file stays in src. If the move
     * fails it falls back to copy, then deletes the source only when the copy reported success.
     * Results of recursive calls are ignored.
     */
    private boolean mergeFiles(String src, String dest) {
        // move files
        try {
            File srcDir = new File(src);
            File[] children = srcDir.listFiles();
            for (File child : children) {
                String next = FilePath.join(dest, child.getName()).getPath();
                if (FileUtils.isFile(next)) {
                    if (child.isDirectory()) { // directory-file
                        mergeFiles(child.getPath(), next);
                    }
                } else {
                    boolean directory = child.isDirectory();
                    if (!FileUtils.moveFileOrDirectory(child.getPath(), next, directory)) { // IO ERROR
                        // 移动失败, 则使用copy的方法
                        boolean copyResult = copyFiles(child.getPath(), next, directory);

                        // 复制成功, 则删除源路径
                        if (copyResult) {
                            if (directory) { // directory-directory
                                FileUtils.deleteDirectory(child.getPath());
                            } else { // directory-file
                                FileUtils.deleteRecursively(child);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * src and dest are account ids (the files dir stands for signed out, whose directory
     * getDataDir gives for an empty id); getDataDir maps each to the directory merged.
     */
    private boolean mergeDirectories(String src, String dest) {
        String srcDir = accountDb.getDataDir(TextUtils.equals(src, systemContext.getFilesDir()) ? "" : src);
        String destDir = accountDb.getDataDir(TextUtils.equals(dest, systemContext.getFilesDir()) ? "" : dest);

        return mergeFiles(srcDir, destDir);
    }

    @Override
    public boolean migrate(String src, String dest) {
        // Short-circuit: directories are merged only after the records copied.
        return copyDatabase(src, dest) && mergeDirectories(src, dest);
    }

    private final Map<String, UploadStore> tasksByAccont = new HashMap<>();

    // 账号切换后，要把当前所有的任务都停止, cancel
    public void onAccountChanged() {
        synchronized (this) {
            for (String key : tasksByAccont.keySet()) {
                // stopUpload only clears the store's running flag.
                tasksByAccont.get(key).stopUpload();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 0 or below creates the table and version 1 adds the date column; 2 and above
        // change nothing. Both act on db itself, through a store of its own.
        if (oldVersion <= 0) {
            new FileUploadManager(null).onCreate(db);
        } else if (oldVersion < 2) {
            new FileUploadManager(null).onUpgrade(db, oldVersion);
        }
    }
}
