/*
 * Keeps one voice recording's audio parts both in memory and on disk, with a per-voice SQLite
 * table indexing the saved parts. A PartWriter puts incoming chunks that share a start time
 * together in primaryBuffer. When a chunk marks the last part, or a chunk with a new start time
 * arrives, the assembled part is copied to secondaryBuffer, written to a file under the voice's
 * parts directory and recorded in the table. A PartReader fetches parts by start time from the two
 * buffers or from the recorded files, and can block on the shared signal monitor until a writer's
 * notifyAll. The table access object is created lazily, under lock, on first use.
 */
package com.evrovan.framework.translation;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.sqlite.SqliteUtils;
import com.evrovan.framework.translation.storage.PartFileStorage;
import com.evrovan.framework.crypto.FileUtils;

import java.util.List;

/**
 * 整个语音的Storage，包含持久化以及内存buffer
 */
public class VoicePartStorage {
    //用于创建数据库访问对象的锁
    Object lock = new Object();
    /**
     * Part being assembled by the writer. The writer treats a negative start time as empty, and
     * reset() is called after each completed part is handed to secondaryBuffer.
     */
    private final VoicePart primaryBuffer;
    /**
     * Copy of the most recently completed part, kept so readers can serve it from memory as well
     * as from its file.
     */
    private final VoicePart secondaryBuffer;
    //用于读者等待和写者唤醒
    private final Object signal;
    //语音id
    private final long voiceId;
    /**
     * Id as given. It names the table and the parts directory, while the parsed voiceId is what
     * the file store receives on write.
     */
    private final String voiceIdText;
    //存储所有语音片段的根目录
    private final String storageDir;
    //本条语音的分片目录
    private String partsKey;
    //用于分片存储
    private PartFileStorage fileStore;
    //数据库句柄
    private final SQLiteOpenHelper dbHelper;
    //数据库表访问对象，延迟创建
    private TranslationTable dao;

    /**
     * Long.parseLong runs before any directory is made, so a non-numeric id throws
     * NumberFormatException and creates nothing. The parts directory is created eagerly, but the
     * database is not touched until getDao.
     */
    public VoicePartStorage(SQLiteOpenHelper h, int bufSize, String voiceId, String rootPath) {
        dbHelper = h;
        primaryBuffer = new VoicePart(bufSize);
        secondaryBuffer = new VoicePart(bufSize);
        this.voiceIdText = voiceId;
        this.voiceId = Long.parseLong(this.voiceIdText);
        storageDir = rootPath;
        fileStore = new PartFileStorage(storageDir);
        partsKey = CachePaths.batTransPath(storageDir, this.voiceIdText);
        FileUtils.makeDirs(partsKey);

        signal = new Object();
    }

    public List<TranslationSegment> getAllParts() {
        return getDao().getPendingRecords();
    }

    public int getPartCount() {
        return getDao().getRowCount();
    }

    public long getTotalSize() {
        return getDao().getLatestStartTime();
    }

    public PartReader newReader() {
        return new PartReader();
    }

    public PartWriter newWriter() {
        return new PartWriter();
    }

    /**
     * 延迟创建数据库访问对象
     */
    private TranslationTable getDao() {
        // Reader and writer threads both reach this, and the lock ensures only one
        // TranslationTable is built. getWritableDatabase is deferred until the first query needs
        // it.
        synchronized (lock) {
            if (null == dao) {
                dao = new TranslationTable(dbHelper.getWritableDatabase(), Long.parseLong(voiceIdText));
            }
            return dao;
        }
    }

    /**
     * 是否有未解析的语音
     */
    public boolean hasPending() {
        return getDao().hasPendingRecords();
    }

    public TranslationSegment getFirstPart() {
        // The reader's fillFromFirstPart makes the same call with -1, so both find the same first
        // record.
        return getDao().findNextRecord(-1L);
    }

    public TranslationSegment getPart(long startTime) {
        // Selection arguments are passed as strings. Only rows whose state is "1" match, so a row
        // moved to 2 by updateState is no longer found here.
        return getDao().findRecord("start_time=? AND state=?", startTime + "", "1");
    }

    public void updateState(long startTime) {
        // Moves the row to state 2, which takes it out of the state=1 lookups in getPart and in
        // the reader's fillFromDb.
        getDao().updateState(startTime, 2);
    }

    /**
     * 删除该语音的数据表及分片目录
     */
    public synchronized void deleteCache() {
        String tableName;
        SQLiteDatabase db;
        // This method locks this instance, not lock or signal. The table and the parts directory
        // are removed only when the table exists. Any exception is printed and the call returns
        // normally.
        try {
            tableName = TranslationTable.tableNameFor(voiceIdText);
            db = dbHelper.getWritableDatabase();

            if (SqliteUtils.tableExists(tableName, db)) {
                SqliteUtils.dropTable(tableName, db);
                // 删除目录
                String dir = CachePaths.batTransPath(storageDir, voiceIdText);
                FileUtils.deleteDirectory(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取进度
     */
    public double getProgress() {
        TranslationTable dao = getDao();
        return dao == null ? -1 : dao.getCompletionRatio();
    }

    /**
     * Each reader has its own cancelled flag, and that flag is read and written only while holding
     * signal, the monitor the writer also holds.
     */
    public class PartReader {

        //是否已停止读取
        private boolean cancelled;

        /**
         * 读取语音数据
         *
         * @param voiceStartTime 语音的起始时间
         * @param isNewVoice     是否读取下一段语音
         * @param offset         当前读取的位置
         * @param buffer         缓存
         * @param waitForWrite   没有数据时是否等待写者写入
         * @return 返回读取的数据大小，被中断返回-1，已停止返回-2
         */
        public int readPart(long voiceStartTime, boolean isNewVoice, int offset, VoicePart buffer, boolean waitForWrite) {
            // fillBuffer runs under signal, so it never interleaves with writeBuffer. On failure
            // with waitForWrite, wait() releases the monitor until the writer's notifyAll, and
            // then the fill is retried.
            synchronized (signal) {
                while (!cancelled) {
                    //抽取一个voicePart
                    if (fillBuffer(voiceStartTime, isNewVoice, offset, buffer)) {
                        return buffer.getLength();
                    } else if (waitForWrite) {
                        try {
                            //等待写者写入后唤醒
                            signal.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during the wait ends the read with -1 instead of
                            // retrying.
                            return -1;
                        }
                    } else {
                        //TODO: 检查逻辑
                        return buffer.getLength();
                    }
                }
            }
            // Reached only once cancelled is set, either before the first attempt or after
            // cancel() wakes a waiting reader.
            return -2;
        }

        /**
         * 停止读取数据
         */
        public void cancel() {
            // notifyAll wakes every waiter, so the cancelled reader is woken with the others.
            synchronized (signal) {
                cancelled = true;
                signal.notifyAll();
            }
        }

        /**
         * 读取voice part
         *
         * @param voiceStartTime 语音的起始时间
         * @param isNewVoice     是否读取下一段语音
         * @param offset         当前读取的位置
         * @param buffer         缓存
         * @return 是否读取数据
         */
        public boolean fillBuffer(long voiceStartTime, boolean isNewVoice, int offset, VoicePart buffer) {
            //是否是第一片语音
            boolean isFirstPart = voiceStartTime < 0;
            //是否是请求获取新的一段录音
            boolean isNewPart = false;
            VoicePart source = null;
            //是否读取成功数据
            boolean success = false;

            //第一段
            if (isFirstPart) {
                // A negative start time means the first part is wanted. The earliest recorded file
                // is tried first, and if there is none, the part still being assembled in
                // primaryBuffer is copied when it holds data.
                success = fillFromFirstPart(buffer);
                if (!success && primaryBuffer.getLength() > 0) {
                    buffer.copyFrom(primaryBuffer, true);
                    success = true;
                }
                offset = 0;
            } else if (VoicePartStorage.this.primaryBuffer.getStartTime() == voiceStartTime) {
                // Asking for the part after the one still being assembled finds nothing yet. It
                // returns false so readPart can wait for the writer.
                if (isNewVoice) {
                    isNewPart = true;
                } else {
                    source = primaryBuffer;
                }
            } else if (VoicePartStorage.this.secondaryBuffer.getStartTime() == voiceStartTime) {
                if (isNewVoice) {
                    // The requested part is the last completed one. Its successor is the
                    // in-progress primaryBuffer, read from offset 0, unless primaryBuffer is
                    // empty. For example, with secondary at 1000 and primary at 2000, a new-voice
                    // request for 1000 copies the 2000 buffer whole.
                    if (VoicePartStorage.this.primaryBuffer.getStartTime() < 0) {
                        isNewPart = true;
                    } else {
                        source = primaryBuffer;
                        offset = 0;
                    }
                } else {
                    source = secondaryBuffer;
                }
            }

            if (!isFirstPart && !isNewPart) {
                if (source == null) {
                    // Neither buffer starts at the requested time, so the recorded files are
                    // searched.
                    success = fillFromDb(voiceStartTime, isNewVoice, offset, buffer);
                    //如果从数据库读取失败，则采用内存中的缓存，并重置offset
                    if (!success) {
                        // If the database lookup fails, the newest in-memory part is used from its
                        // start: secondaryBuffer if it holds a part, else primaryBuffer.
                        source = secondaryBuffer.getStartTime() >= 0 ? secondaryBuffer : primaryBuffer;
                        offset = 0;
                    } else if (buffer.getStartTime() != voiceStartTime) {
                        //希望读的voicePart和实际读的voicePart不相同，对offset进行处理。
                        offset = 0;
                    }
                }
                //执行copying
                if (!success && source != null && source.getStartTime() >= voiceStartTime && source.getLength() > offset) {
                    // The check on source start time stops an older part being served. For
                    // example, a fallback to a secondary part at 500 is skipped when 1000 was
                    // asked for. The length check requires data beyond offset.
                    buffer.copyFrom(source, false);
                    buffer.setVoiceData(source.getData(), source.getLength(), offset);
                    success = true;
                }
            }
            // offset was reset to 0 in every branch that switched to a different part, so only a
            // read from a part's beginning is flagged as a first part. The last-part flag is left
            // as whatever set it.
            buffer.setPartFlags(offset == 0, buffer.isLastPart());
            return success;
        }

        /**
         * 根据part信息获取文件位置加载文件数据
         *
         * @param part   语音片段信息
         * @param buffer 暂存语音
         * @return 是否加载成功
         */
        private boolean fillFromPart(TranslationSegment part, VoicePart buffer) {
            // Start and end times are set before the read, so they change even when the read
            // fails. A read of size 0 or -1 counts as failure.
            if (null != part) {
                buffer.setStartTime(part.getStartTime());
                buffer.setEndTime(part.getEndTime());
                int size = -1;
                //读取整个文件
                size = fileStore.readPart(partsKey, part.getStartTime(), buffer.getData(), 0);
                buffer.setPartFlags(true, true);
                if (size > 0) {
                    buffer.setLength(size);
                    return true;
                }
            }
            return false;
        }

        private boolean fillFromFirstPart(VoicePart buffer) {
            TranslationSegment ti = null;
            //找到第一段语音
            ti = getDao().findNextRecord(-1L);
            if (ti != null) {
                Log.d("voicepartstorage", "getDBFirstPart,ti:" + ti.toString());
            }
            return fillFromPart(ti, buffer);
        }

        private boolean fillFromDb(long voiceStartTime, boolean isNewVoice, int offset, VoicePart buffer) {
            Log.d("voicepartstorage", "getVoicePartFromDB,voiceStart:" + voiceStartTime + ",offset:" + offset + ",");
            int voiceOffset = offset;
            long len = -1L;
            TranslationTable dao = getDao();
            TranslationSegment ti = null;
            if (!isNewVoice) {
                // Finds a state-1 record whose range contains the requested time and keeps the
                // caller's offset within it. For example, a part spanning 800–1500 is found for
                // 1000.
                ti = dao.findRecord("start_time<=? AND end_time>=? AND state=?", voiceStartTime + "", voiceStartTime + "", "1");
            } else {
                //查找下一段语音，而不是包含voiceStart的语音段
                ti = dao.findNextRecord(voiceStartTime);
                voiceOffset = 0;
            }
            if (ti != null) {
                Log.d("voicepartstorage", "getVoicePartFromDB,ti:" + ti.toString());
            }
            // The loop repeats only through the continue below. Every other path returns on its
            // first pass.
            while (true) {
                Log.d("voicepartstorage", "in while");
                if (ti != null) {
                    len = fileStore.getPartSize(partsKey, ti.getStartTime());
                    // A zero or negative size, such as a missing file, ends the lookup with
                    // failure.
                    if (len <= 0) {
                        return false;
                    }
                    // The offset is past the end of this part's file, so the search moves to the
                    // next record after the requested time and reads it from 0. For example,
                    // offset 4000 into a 3200-byte file moves on.
                    if (voiceOffset >= len) {
                        Log.d("voicepartstorage", "offset >= len, offset:" + voiceOffset + ",len:" + len);
                        voiceOffset = 0;
                        ti = dao.findNextRecord(voiceStartTime);
                        continue;
                    } else {
                        int bytesRead = fileStore.readPart(partsKey, ti.getStartTime(), buffer.getData(), voiceOffset);
                        if (bytesRead < 0) {
                            Log.d("voicepartstorage", "size < 0");
                            return false;
                        } else {
                            Log.d("voicepartstorage", "size >= 0");
                            // Data read from the file always ends at the part's end, so the
                            // last-part flag is set. It counts as a first part only when read from
                            // offset 0.
                            buffer.setPartFlags(voiceOffset == 0, true);
                            buffer.setStartTime(ti.getStartTime());
                            buffer.setEndTime(ti.getEndTime());
                            buffer.setLength(bytesRead);
                        }
                    }
                }
                return ti != null;
            }
        }

    }

    /**
     * Writes run under signal, so readers never see a half-updated pair of buffers. Persisting to
     * file and table also happens under it.
     */
    public class PartWriter {
        /**
         * 将buffer中的数据写入到缓存中，一段结束时持久化
         */
        public void writeBuffer(VoicePart buffer) {

            boolean persist = true;
            boolean failed = false;
            //线程安全
            synchronized (signal) {
                //如果primaryBuffer未设置startTime，则表示本次写入为第一次写入
                if (VoicePartStorage.this.primaryBuffer.getStartTime() < 0) {
                    //复制buffer数据
                    VoicePartStorage.this.primaryBuffer.copyFrom(buffer, true);
                    // A first chunk is kept in memory, and it is persisted at once only if it is
                    // already marked as the last part.
                    persist = buffer.isLastPart();
                }
                //如果本buffer的startTime与之前时间相同则拼接起来
                else if (VoicePartStorage.this.primaryBuffer.getStartTime() == buffer.getStartTime()) {
                    //把该buffer的数据复制到buffer数据后
                    VoicePartStorage.this.primaryBuffer.copyFrom(buffer, false);
                    VoicePartStorage.this.primaryBuffer.appendData(buffer.getData(), buffer.getLength());
                    persist = buffer.isLastPart();
                } else {
                    // A chunk with a different start time leaves persist true. The part in
                    // progress is closed and saved even without a last-part flag. For example,
                    // with 1000 held and 2000 arriving, 1000 is saved and 2000 becomes the new
                    // primary.
                    failed = true;
                }

                //写入缓存
                if (persist) {
                    // Completed parts are marked as both first and last before being moved to
                    // secondaryBuffer and cleared from primaryBuffer.
                    VoicePartStorage.this.primaryBuffer.setPartFlags(true, true);
                    VoicePartStorage.this.secondaryBuffer.copyFrom(VoicePartStorage.this.primaryBuffer, true);
                    VoicePartStorage.this.primaryBuffer.reset();
                    persistBuffer(VoicePartStorage.this.secondaryBuffer);
                }

                //startTime不同，则重新建立新的voicePart
                if (failed) {
                    // This runs after the reset above, so the new chunk starts a fresh part in
                    // primaryBuffer.
                    VoicePartStorage.this.primaryBuffer.copyFrom(buffer, true);
                }

                //唤醒等待者
                signal.notifyAll();
            }
        }

        /**
         * 将二级缓存的数据写入文件并记录到数据库
         */
        private void persistBuffer(VoicePart buffer) {
            // Empty buffers are skipped. Otherwise the file is written before the table record is
            // added, and the caller holds signal throughout.
            if (buffer != null) {
                int len = buffer.getLength();
                if (len > 0) {
                    byte[] data = buffer.getData();
                    fileStore.writePart(voiceId, partsKey, buffer.getStartTime(), data, len);
                    //更新数据库的元数据
                    getDao().addRecord(
                            new TranslationSegment(buffer.getStartTime(), buffer.getEndTime(), 1, "", null));
                }
            }
        }

    }
}
