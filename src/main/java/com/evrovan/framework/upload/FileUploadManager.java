/*
 * Keeps one SQLite table of upload rows, two per audio id (a plain row and a forced row), and
 * sends the unfinished ones to a server in 102400-byte blocks. startUpload and checkForUpdate
 * decide from the network status and the Wi-Fi-only setting whether to run. If they do,
 * PeriodicUploadJob, held by a RetryTask with a 12-hour period, reads every row whose status is
 * not 1 and calls the uploader for each row, while a per-row callback writes progress and status
 * back to the table. The shared running flag is set there and cleared by stopUpload, and each
 * callback reports itself cancelled once the flag is false or the account signs out. UploadTask
 * works the other way, pulling a file block by block through downloadChunk into a seekable source,
 * checking it against the server's md5 header and posting results to a caller's callback.
 */
package com.evrovan.framework.upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrovan.dictation.util.AppSettings;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.upload.model.ChunkInfo;
import com.evrovan.framework.cache.upload.transfer.ChunkUploader;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.net.NetworkStatusListener;
import com.evrovan.framework.retry.ConditionalCallable;
import com.evrovan.framework.retry.RetryTask;
import com.evrovan.framework.sqlite.TableOperator;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.JsonUtils;
import com.evrovan.speech.framework.audio.source.SpeechSeekableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileUploadManager implements UploadStore, NetworkStatusListener {

    /**
     * Source of the writable database; AccountUploadManager builds instances with null that only
     * run onCreate or onUpgrade on a database they are given.
     */
    private final SQLiteOpenHelper dbHelper;
    private final String TAG = "FileUploadPeriodicalTask";
    /**
     * 12 * 3600 * 1000 = 43,200,000 ms, which is 12 hours; the product fits in an int before it is
     * widened to long.
     */
    private final long PERIOD_MS = 12 * 3600 * 1000;
    private final int MAX_RETRIES = 5;
    /**
     * startUploadInternal hands its listener to execute, and the job casts its params back to
     * UploadResultListener.
     */
    private final RetryTask periodicJob;
    private final AccountDb accountInfo;
    private final ChunkUploader httpTransfer;
    /**
     * Set by startUploadInternal from the network status, cleared by stopUpload, and read by every
     * upload callback's isCancelled.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public FileUploadManager(SQLiteOpenHelper dbHelper) {
        super();
        this.dbHelper = dbHelper;
        this.periodicJob = new RetryTask(new PeriodicUploadJob(), PERIOD_MS, TAG, MAX_RETRIES);
        this.accountInfo = SystemHolder.getInstance().getComponent(AccountDb.class);

        this.httpTransfer = new ChunkUploader(
                "https://files.example/upload?parames=%s&sig=%s",
                "https://files.example/download?parames=%s&sig=%s");
    }

    @Override
    public AsyncTask2<?> createUploadTask(SpeechSeekableSource source, ChunkInfo chunk, UploadCallback callback, long logId) {
        // logId is stored as the task's startTime and handed back through onFailed.
        return new UploadTask(source, chunk, callback, logId);
    }

    /**
     * Fetches the stored file for chunk into source block by block, resuming at the chunk's saved
     * progress, and reports through callback.
     */
    public class UploadTask extends AsyncTask2<Void> {

        private final UploadCallback callback;
        private final ChunkInfo chunk;
        private final SpeechSeekableSource source;
        private final long startTime;

        public UploadTask(SpeechSeekableSource source, ChunkInfo chunk, UploadCallback callback, long logId) {
            super();
            this.source = source;
            this.chunk = chunk;
            this.callback = callback;
            this.startTime = logId;
        }

        /**
         * Each report is posted to the TaskScheduler with zero delay instead of invoking the
         * callback inline; a null callback drops it.
         */
        private void reportProgress(final int currentPos, final int totalSize) {
            if (callback != null) {
                SystemHolder.getInstance().getComponent(TaskScheduler.class)
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(currentPos, totalSize);
                            }
                        }, 0);
            }
        }

        /**
         * Posts callback.onComplete(totalSize); uploadChunks calls it only once the whole range
         * has been written and the checksums match.
         */
        private void reportStart(final int totalSize) {
            if (callback != null) {
                SystemHolder.getInstance().getComponent(TaskScheduler.class)
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(totalSize);
                            }
                        }, 0);
            }
        }

        /**
         * Posts onFailed and appends the stored startTime, which is the logId given at
         * construction.
         */
        private void reportResult(final int currentPos, final int totalSize,
                                  final int resultCode) {
            if (callback != null) {
                SystemHolder.getInstance().getComponent(TaskScheduler.class)
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(currentPos, totalSize, resultCode, startTime);
                            }
                        }, 0);
            }
        }

        @Override
        protected Void compute() {
            return uploadChunks();
        }

        // 分块下载实现
        protected Void uploadChunks() {
            // Only the checksum-mismatch and exception paths write this; the incomplete path
            // computes its code inline.
            int result = 0;
            try {
                byte[] buffer = null;
                String md5 = null;

                // Resume point in bytes; each request asks for blockSize bytes starting here.
                int start = chunk.getProgress(); // 已上传的长度
                // Total size taken from the last content-range header; it stays 0 when no header
                // was seen, and the outcome is then reported as a failure.
                int finish = 0;
                boolean cancelled = false;

                // 每次分块长度
                int blockSize = 1024 * 100;

                // The row id, including any forced suffix, names the remote file, while the record
                // type comes from the audio id.
                String uuid = String.valueOf(chunk.getId());
                String userId = accountInfo.getSessionId();
                int recordType = getRecordType(chunk.getAudioId());

                // One map is reused for every block and read after each downloadChunk call.
                HashMap<String, List<String>> headers = new HashMap<>();
                // The loop ends when downloadChunk returns null, a write fails, a response lacks
                // content-range, or start reaches the total.
                while ((buffer = httpTransfer.downloadChunk(uuid, userId, recordType,
                        start, blockSize, headers)) != null) {

                    // 记录服务器返回的MD5
                    if (headers.containsKey("md5") && md5 == null) {
                        // Only the first md5 header is kept; later blocks do not replace it.
                        md5 = headers.get("md5").get(0);
                    }

                    if (headers.containsKey("content-range")) {
                        String rangeKey = "content-range";
                        // Lowercased, so a capitalized "Bytes" prefix is accepted. Example: "bytes
                        // 102400-204799/500000" becomes "102400-204799/500000", then
                        // "204799/500000", giving end 204799 and total 500000.
                        String rangeContent = headers.get(rangeKey).get(0).toLowerCase();
                        // Range: bytes start-finish/total --> finish/total

                        String str = rangeContent.substring(
                                "bytes ".length(),
                                rangeContent.length());

                        String temp = str.split("-")[1];
                        String rangePair[] = temp.split("/");
                        int end = Integer.parseInt(rangePair[0]);
                        int total = Integer.parseInt(rangePair[1]);

                        // A body longer than the whole file is cut to total bytes before it is
                        // written.
                        if (buffer.length > total) {
                            buffer = Arrays.copyOf(buffer, total);
                        }

                        // 循环是否中断
                        final long ret = source.write(buffer, 0, buffer.length, start);
                        // write stores the block at offset start; a result of 0 or less stops the
                        // loop and marks it cancelled, so the failure code becomes -100.
                        if (ret <= 0) {
                            // 保存失败, 停止循环, 并且停止下载
                            cancelled = true;
                            break;
                        }
                        // The next request starts after the last byte received: end 204799 gives
                        // start 204800, which is also the chunk's in-memory progress.
                        start = end + 1;
                        chunk.setProgress(start);
                        reportProgress(start, total);
                        finish = total;

                        // Fetching continues while bytes remain; at start 500000 with finish
                        // 500000 it falls through to the break.
                        if (start < finish) {
                            continue;
                        }
                    }
                    break;
                }

                // The download counts as complete only when a total was seen and start has reached
                // it.
                if (finish > 0 && start >= finish) { // download completed
                    // 检查文件MD5
                    String localMd5 = FileUtils.readHeadAndTail(source, 8192);

                    // 匹配MD5
                    if (TextUtils.equals(localMd5, md5)) { // 成功
                        reportStart(finish);
                    } else {
                        // MD5错误, 清0
                        source.reset();
                        // On a checksum mismatch the source and progress go back to 0, so the next
                        // attempt starts from the beginning; the code is read from the last body's
                        // JSON result field.
                        chunk.setProgress(0);
                        result = cancelled ? -100 : parseResult(buffer);
                        reportResult(0, finish, result);
                    }
                } else {
                    // Incomplete fetch: reports where it stopped; the code is -100 after a failed
                    // write, otherwise it comes from the last body, which is 0 when buffer is
                    // null.
                    reportResult(start, finish, cancelled ? -100 : parseResult(buffer));
                }
            } catch (Exception e) {
                result = 0;
                e.printStackTrace();
                // Any exception, such as a malformed content-range, reports code 0 with total 0 at
                // the chunk's current progress.
                reportResult(chunk.getProgress(), 0, result);
            }
            return null;
        }
    }

    // 存储上传任务
    @Override
    public void saveRecord(ChunkInfo chunk) {
        // A null chunk is ignored; otherwise the row is inserted or replaced by its id.
        if (chunk != null) {
            this.insertRecord(chunk);
        }
    }

    // 任务添加
    @Override
    public void addTask(long audioId, String speexPath) {
        addTaskInternal(audioId, speexPath, false);
    }

    @Override
    public void addTaskForced(long audioId, String speexFilePath) {
        addTaskInternal(audioId, speexFilePath, true);
    }

    /**
     * Plain rows use the audio id as row id, and forced rows append "1"; audio 42 gives "42" and
     * "421".
     */
    private void addTaskInternal(long audioId, String speexPath, boolean isOriginSpx) {
        ChunkInfo chunk = findRecord(audioId, isOriginSpx);

        // An existing row is kept only if it points at the same path.
        boolean condition = (chunk != null && TextUtils.equals(chunk.getFileName(), speexPath));
        if (condition) {
            // 尚未上传完成, 重置状态
            if (chunk.getProgress() < FileUtils.fileLength(speexPath)) {
                // Status 1 marks a finished upload, so resetting it to 0 puts the row back into
                // queryUnfinished while keeping its progress; a row whose progress already reaches
                // the file length is left untouched.
                chunk.setErrorCode(0);
                insertRecord(chunk);
            }
        } else {
            // When there is no row or the path differs, a fresh row at progress 0 replaces any old
            // row with the same id.
            chunk = new ChunkInfo(buildRecordId(audioId, isOriginSpx), audioId, speexPath, 0);
            insertRecord(chunk);
        }
    }

    /**
     * Column use: date holds the audio id, type the retry count, status the error code (1 means
     * done), offset the progress.
     */
    private static final String CREATE_TABLE_SQL = String
            .format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY,%s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER)",
                    "table_dication_file_upload",
                    "_id", "date",
                    "path",
                    "type", "status", "offset");
    private static final String SELECT_ALL_SQL = String.format("SELECT * FROM %s",
            "table_dication_file_upload");
    private static final String DELETE_ALL_SQL = String.format("DELETE FROM %s",
            "table_dication_file_upload");

    /**
     * onUpgrade runs this for tables from before version 2.
     */
    private static final String ADD_DATE_COLUMN_SQL = String.format(
            "ALTER TABLE %s ADD %s INTEGER",
            "table_dication_file_upload", "date");

    /**
     * Backfills the new date column with each row's _id.
     */
    private static final String UPDATE_DATE_SQL = String.format("UPDATE %s SET %s = %s WHERE 1=1",
            "table_dication_file_upload", "date", "_id");

    /**
     * Created once and then reused; it stays bound to whichever database first reaches getTable.
     */
    private TableOperator uploadTable;

    private TableOperator getUploadTable() {
        // Opens the helper's writable database on every call, even when the operator already
        // exists.
        return getTable(dbHelper.getWritableDatabase());
    }

    private TableOperator getTable(SQLiteDatabase db) {

        synchronized (this) {
            // Creating the operator also runs CREATE TABLE IF NOT EXISTS, so the table exists
            // before the first query; the lock keeps two threads from creating two operators.
            if (uploadTable == null) {
                uploadTable = new TableOperator(db, "table_dication_file_upload");
                uploadTable.execSql(CREATE_TABLE_SQL);
            }

            return uploadTable;
        }
    }

    private long insertValues(ContentValues values) {
        long ret = -1;
        try {
            TableOperator table = getUploadTable();
            // Keyed on _id; any exception is logged and leaves the -1 result.
            ret = table.insertOrUpdate(values, "_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private long insertRecord(ChunkInfo chunk) {
        ContentValues values = new ContentValues();
        values.put("_id", chunk.getId());
        values.put("date", chunk.getAudioId());
        values.put("path", chunk.getFileName());
        values.put("type", chunk.getRetryCount());
        values.put("offset", chunk.getProgress());
        values.put("status", chunk.getErrorCode());
        return insertValues(values);
    }

    private long updateValues(ContentValues values) {
        long ret = -1;

        try {
            String where = String.format("%s = ?", "_id");
            // The id is taken from the values themselves, so the row updated is the one with the
            // chunk's id; any exception gives -1.
            String[] args = {String.valueOf(values.get("_id"))};

            ret = getUploadTable().update(values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same column mapping as insertRecord but changes only an existing row.
     */
    private long updateRecord(ChunkInfo chunk) {
        ContentValues values = new ContentValues();
        values.put("_id", chunk.getId());
        values.put("date", chunk.getAudioId());
        values.put("path", chunk.getFileName());
        values.put("type", chunk.getRetryCount());
        values.put("offset", chunk.getProgress());
        values.put("status", chunk.getErrorCode());
        return updateValues(values);
    }

    // 数据库表条目--->Task

    public static ChunkInfo readRecord(Cursor cursor) {
        // Returns null if any column read fails; listPending adds that null to its list as it is,
        // while copyDatabase skips it.
        ChunkInfo chunk = null;
        try {
            long date = 0;
            String idStr = cursor.getString(cursor.getColumnIndex("_id"));

            try {
                date = cursor.getLong(cursor.getColumnIndex("date"));
                // A 0 date, which is also how SQLite NULL reads, falls back to parsing the audio
                // id out of the row id.
                if (date == 0) {
                    date = parseRecordTime(idStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failing date read, such as one with no date column, leaves date at 0 instead
                // of dropping the row.
                date = 0;
            }

            // Argument order: id, audio id, path, retry count, progress, error code.
            chunk = new ChunkInfo(
                    idStr,
                    date,
                    cursor.getString(cursor.getColumnIndex("path")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("offset")),
                    cursor.getInt(cursor.getColumnIndex("status"))
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chunk;
    }

    // 数据库查询
    private ChunkInfo findRecord(long audioId, boolean isOriginSpx) {

        Cursor cursor = null;
        ChunkInfo chunk = null;
        try {
            // Looks up the built row id; only the first matching row is read, and any failure
            // yields null.
            String selection = String.format(Locale.getDefault(), "%s = %s",
                    "_id", buildRecordId(audioId, isOriginSpx));
            cursor = getUploadTable().query(selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                chunk = readRecord(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // 关闭Cursor, 释放资源
                cursor.close();
            }
        }

        return chunk;
    }

    /**
     * findRecord, addTaskInternal and deleteTask all use this, so they address the same two rows
     * per audio id.
     */
    private String buildRecordId(long audioId, boolean isOriginSpx) {
        return String.format("%s%s", String.valueOf(audioId),
                isOriginSpx ? "1" : "");
    }

    private static long parseRecordTime(String idStr) {
        long date = 0;
        if (!TextUtils.isEmpty(idStr)) {
            try {
                // Ids no longer than the digit count of the current millisecond time are parsed
                // whole, and longer ones lose their last character; "421" is short, so it is
                // parsed whole as 421. Non-numeric ids are logged and give 0.
                date = idStr.length() <= String.valueOf(System.currentTimeMillis()).length() ?
                        Long.parseLong(idStr)
                        : Long.parseLong(idStr.substring(0, idStr.length() - 1));
                // 解析id中的时间戳
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    private Cursor queryUnfinished() {
        // Selects every row not marked done, including rows that hold error codes.
        String selection = String.format(Locale.US, "%s <> %d", "status",
                1);
        return getUploadTable().query(selection, null, null);
    }

    private List<ChunkInfo> listPending() {

        Cursor cursor = null;
        List<ChunkInfo> uploadFiles = new ArrayList<ChunkInfo>();
        // With no signed-in user id nothing is queried and an empty list is returned; with no
        // unfinished rows the result is null, which callers treat as nothing pending.
        if (!TextUtils.isEmpty(accountInfo.getUserId())) {
            try {
                cursor = queryUnfinished();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ChunkInfo chunk = readRecord(cursor);
                        uploadFiles.add(chunk);
                    } while (cursor.moveToNext());
                } else {
                    uploadFiles = null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return uploadFiles;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Goes through getTable, so on a fresh instance this also binds the cached operator to db.
        getTable(db).execSql(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {

        // Version 0 creates the table, and version 1 adds the date column and backfills it; 2 or
        // later changes nothing. getTable's own CREATE TABLE IF NOT EXISTS is a no-op when the
        // table already exists.
        if (oldVersion == 0) {
            getTable(db).execSql(CREATE_TABLE_SQL);
        } else if (oldVersion < 2) {
            getTable(db).execStatement(ADD_DATE_COLUMN_SQL);
            getTable(db).execStatement(UPDATE_DATE_SQL);
        }
    }

    @Override
    public Cursor queryAll() {
        // The caller owns the returned cursor and must close it; copyDatabase does so in its
        // finally block.
        return getUploadTable().rawQuery(SELECT_ALL_SQL, (String[]) null);
    }

    @Override
    public void clearAll() {
        try {
            // Deletes every row; failures are only logged.
            getUploadTable().execStatement(DELETE_ALL_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteTask(long audioId) {

        try {
            // Removes both the plain row and the forced row for the audio id.
            getUploadTable().delete(
                    String.format("%s='%s'", "_id", buildRecordId(audioId, false)), null);
            getUploadTable().delete(
                    String.format("%s='%s'", "_id", buildRecordId(audioId, true)), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String fileMd5(String filePath) {
        // This is the same 8192-byte head-and-tail value that uploadChunks compares and the
        // periodic job sends with its uploads.
        return FileUtils.readHeadAndTail(filePath, 8192);
    }

    @Override
    public int fetchRemoteSize(long audioId) {
        int remoteSize = -1;
        try {
            String uuid = String.valueOf(audioId);
            String userId = accountInfo.getSessionId();
            HashMap<String, List<String>> headers = new HashMap<>();

            // Asks for one byte at offset 0 only to read the content-range header; the body is
            // ignored.
            httpTransfer.downloadChunk(uuid, userId, getRecordType(audioId), 0, 1, headers);

            String key = "content-range";
            // Example: "bytes 0-0/500000" gives "0/500000" and a remote size of 500000; a missing
            // header or a malformed value throws and leaves -1.
            String rangeContent = headers.get(key).get(0).toLowerCase();
            String str = rangeContent.substring(
                    "bytes ".length(), rangeContent.length());
            String content = str.split("-")[1];
            remoteSize = Integer.parseInt(content.split("/")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return remoteSize;
    }

    private int getRecordType(long audioId) {
        // Reads the item type for the audio id through the dictation DAO; each transfer sends it.
        return SystemHolder.getInstance()
                .getComponent(DictationDaoProvider.class)
                .getDao()
                .getItemType(audioId);
    }

    private int parseResult(byte[] buffer) {
        int result = 0;
        try {
            // Reads the body's JSON "result" field; a null or non-JSON body gives 0.
            result = JsonUtils.parseJsonObject(new String(buffer)).getInt("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * call(Object) returns true when nothing is pending and false after an upload pass.
     */
    private class PeriodicUploadJob implements ConditionalCallable {

        /**
         * Bits are OR'd in from each failure and reset at the start of a pass; one -99 failure and
         * one -101 failure give 2 | 4 = 6.
         */
        private int resultFlags = 0;

        @Override
        public Object call() {
            // Runs a pass with no listener.
            return runWithNull();
        }

        @Override
        public boolean call(Object params) {
            // A non-null params that is not an UploadResultListener throws ClassCastException.
            UploadResultListener listener = (params != null) ? (UploadResultListener) params : null;

            List<ChunkInfo> chunks = listPending();
            // null and empty both mean nothing is pending.
            if (chunks != null && chunks.size() > 0) {
                int broken = 0;
                int success = 0;
                resultFlags = 0;
                try {
                    for (final ChunkInfo chunk : chunks) {
                        // Each callback captures its own chunk and writes progress and status
                        // straight back to that row.
                        UploadCallback callback = new UploadCallback() {

                            @Override
                            public void onProgress(int offset, int total) {
                                chunk.setProgress(offset);
                                updateRecord(chunk);
                            }

                            @Override
                            public void onComplete(int total) {
                                // Error code 1 is the done status, so the row drops out of
                                // queryUnfinished.
                                chunk.setErrorCode(1);
                                updateRecord(chunk);
                            }

                            @Override
                            public void onFailed(int offset, int total, int resultCode, long startTime) {
                                // Progress is saved even on failure, so the next pass resumes from
                                // this offset.
                                chunk.setProgress(offset);
                                updateRecord(chunk);
                                if (resultCode == -101) { // need login
                                    resultFlags |= 4;
                                } else if (resultCode == -99) { // check network
                                    resultFlags |= 2;
                                } else if (resultCode == -2 || resultCode == -1) {
                                    resultFlags |= 16;
                                } else {
                                    resultFlags |= 8;
                                }
                            }

                            // Uploads stop once stopUpload clears running or the account signs
                            // out.
                            @Override
                            public boolean isCancelled() {
                                // 检查条件
                                return !(running.get() && accountInfo.isLoggedIn());
                            }
                        };

                        // Only rows with a retry count of 0 are sent; other rows count as neither
                        // success nor broken.
                        if (chunk.getRetryCount() == 0) {
                            String uuid = String.valueOf(chunk.getId());
                            String md5 = FileUtils.readHeadAndTail(chunk.getFileName(), 8192);
                            String userId = accountInfo.getSessionId();

                            // An empty session id counts the row as broken without a request;
                            // otherwise the upload resumes at the row's progress in 102400-byte
                            // blocks.
                            boolean ret = !TextUtils.isEmpty(userId)
                                    && httpTransfer.uploadRemaining(uuid, chunk.getFileName(), md5,
                                    userId, getRecordType(chunk.getAudioId()),
                                    chunk.getProgress(), 1024 * 100, callback);

                            if (ret) {
                                success++;
                            } else {
                                broken++;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the loop early, but the listener still gets the counts
                    // gathered so far.
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onResult(success, broken, resultFlags);
                }

                return false;// 任务尚未完成
            } else {
                if (listener != null) {
                    listener.onResult(0, 0, 0);
                }
            }

            // Reached only when there was nothing pending.
            return true;
        }

        public Boolean runWithNull() {
            return call(null);
        }
    }

    private void startUploadInternal(NetworkStatus status, UploadResultListener listener) {
        if (status == null) {
            status = SystemHolder.getInstance().getComponent(NetworkManager.class)
                    .getStatus();
        }
        // Runs on Wi-Fi, or on any available network when the Wi-Fi-only setting is off.
        this.running.set(
                status.isWifiConnected() ||
                        !AppSettings.isSyncOnlyWifi() && status.isNetworkAvailable());

        if (running.get()) {
            // When signed out, execute is never called and the listener gets (0, 0, 32); it gets
            // the same if execute returns false.
            boolean ret = accountInfo.isLoggedIn() && periodicJob.execute(listener);
            if (!ret && listener != null) {
                listener.onResult(0, 0, 32);
            }
        } else {
            // Offline: reason 1 means a network exists but the Wi-Fi-only setting blocks it, and 2
            // means there is no network; the pending count is read on a new thread and sent with
            // finish 0.
            if (listener != null) {
                // 离线
                final int mode = status.isNetworkAvailable() ? 1 : 2;
                // 离线模式数量统计
                final UploadResultListener tmpCall = listener;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<ChunkInfo> chunks = listPending();
                        // Counts 0 when listPending returns null or when no user is signed in.
                        int count = chunks == null ? 0 : chunks.size();
                        tmpCall.onResult(0, count, mode);
                    }
                }).start();
            }
        }
    }

    @Override
    public void checkForUpdate(NetworkStatus status) {
        // Passes the given status through; with no listener, no result is reported.
        startUploadInternal(status, null);
    }

    @Override
    public void startUpload(UploadResultListener listener) {
        // Reads the current status from NetworkManager.
        startUploadInternal(null, listener);
    }

    /**
     * Only clears running; rows are untouched, and callbacks report cancelled on their next check.
     */
    @Override
    public void stopUpload() {
        // 需要停止
        this.running.set(false);
    }
}
