/*
 * Uploads one session's stored voice parts and persists the transcription. init loads the start
 * times of the stored parts. A preference picks SpeechUploader or HttpTranslator as the transport,
 * and init builds a TranslationTask that callers then run with resumeUpload or resumeUploadAsync.
 * The default listener writes each successful result's sentences to the result and history stores
 * and marks that part through storage. Once successes plus failures reach the pending count, it
 * finishes the session and runs onFinished a single time. When no parts are pending, init finishes
 * the session straight away and creates no task.
 */
package com.evrovan.framework.translation;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.dictation.Segment;
import com.evrovan.dictation.recognition.SpeechUploader;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.cache.store.OriginalTransStore;
import com.evrovan.framework.cache.store.RecordResult;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.translation.tcp_act.TcpResponseResult;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.framework.upload.RecordSession;
import com.evrovan.speech.framework.upload.Transport;
import com.evrovan.speech.framework.upload.TransportWrapper;
import com.evrovan.speech.framework.upload.UploadSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责管理文件转写的上传，保存，持久化
 **/
public class TranslationSession {

    private VoicePartStorage translationStore;
    private RecordSession session;
    private TranslationTask task;
    private long sessionId;
    private String userId;
    /**
     * Start times of the parts to upload; its size is the total that the progress counts are
     * compared against.
     */
    private List<Long> pendingIds = new ArrayList<Long>();
    private Runnable onFinished;
    private volatile UploadSender sender;
    private Transport transport;
    TransStore resultStore;
    private OriginalTransStore historyStore;
    private TranslationListener listener;

    public TranslationSession(Context context, RecordSession session,
                              TranslationConfig config, Runnable onFinished){
        // The listener is built before init runs, but it reads pendingIds, the stores and
        // sessionId only when callbacks arrive, by which time init has set them.
        TranslationListener listener = new TranslationListener(session, true){
            volatile boolean notified = false;
            @Override
            public synchronized void onProgress(int successCount, int failCount) {
                // The volatile flag together with synchronized stops completion from running
                // twice. With 5 pending parts, 3 successes and 2 failures reach 5 and trigger it,
                // and any later call is ignored.
                if(!notified && (successCount + failCount >= pendingIds.size())){
                    notified = true;
                    finishSession();
                    TranslationSession.this.onFinished.run();
                }
            }

            @Override
            public synchronized void onError(int err, Exception e) {

            }

            @Override
            public boolean onResult(TcpResponseResult result, long start, boolean isFinished, String timeStamp) {
                try {
                    if(result != null && result.isSuccess()) {
                        List<Segment> sentences = result.getAllSentences();
                        for(Segment st : sentences){
                            // Sentences with a negative start time are skipped and not written to
                            // either store.
                            if(st.startTime >= 0) {
                                String ret = RecordUtils.formatLine(st.startTime, st.endTime, st.text, result.token, st.weight, true);
                                // Each formatted line is written to both the result store and the
                                // history store under the same session id.
                                resultStore.writeText(sessionId, ret);
                                historyStore.writeText(sessionId, ret);
                            }
                        }
                        // The result's token is used as the start-time key of the part whose state
                        // is updated.
                        deleteRecord(result.token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        };
        init(context, session, config, onFinished, listener);
    }

    public TranslationSession(Context context, RecordSession session,
                              TranslationConfig config, Runnable onFinished, TranslationListener listener){
        init(context, session, config, onFinished, listener);
    }

    /**
     * Replaces the list with the start time of every part that storage returns, in the order
     * returned.
     */
    public void reloadPendingIds(){
        List<TranslationSegment> unuploaded = translationStore.getAllParts();

        pendingIds.clear();
        for (TranslationSegment part : unuploaded) {
            pendingIds.add(part.getStartTime());
        }
    }

    private void init(Context context, RecordSession session,
                      TranslationConfig config, Runnable onFinished, TranslationListener listener){
        userId = TranslationConfig.getUserId();
        sessionId = session.getId();
        this.session = session;
        this.onFinished = onFinished;
        // The transport choice defaults to HttpTranslator when the preference is unset.
        boolean use_tcp = PreferenceUtil.getBoolean("use_tcp_translator", false);
        historyStore = new OriginalTransStore(userId);
        resultStore = new TransStore(userId);
        SQLiteOpenHelper sqh = SystemHolder.getInstance().getComponent(AccountDb.class).getDbHelper();
        this.listener = listener;
        // Part storage is keyed by the session id as a string and the user id, and sized by the
        // config's time units.
        translationStore = new VoicePartStorage(sqh, config.getTimeUnits(), session.getId() + "", userId);
        if(use_tcp) {
            transport = new TransportWrapper(
                    new SpeechUploader(session.getId(), config.getRate(), "http://upload-server.example/index.cgi",
                            context, config.getFactor()), 2);
        }else{
            transport = new TransportWrapper(
                    new HttpTranslator(session.getId(), config.getRate(), "http://upload-server.example/index.tape",
                            context, config.getFactor()), 2);
        }
        // The sender wraps the same transport and uses the same time units that size the storage.
        sender = new UploadSender(transport, config.getTimeUnits());
        reloadPendingIds();
        // onStarted receives the count that onProgress later compares against.
        this.listener.onStarted(pendingIds.size());
        // With no pending parts, no task is created, and resumeUpload becomes a no-op.
        if(pendingIds.isEmpty()){
            finishSession();
            onFinished.run();
        } else {
            // The task gets the listener, storage and sender, so its upload results come back
            // through the listener's callbacks.
            task = new TranslationTask(session.getId(), userId,
                    TranslationTask.TaskPhase.record_complete, config.getTimeUnits(), this.listener, translationStore, sender);
            task.setTimestamps(pendingIds);
        }
    }

    /**
     * No row is removed here; storage is only asked to update the state for the part at this start
     * time.
     */
    public void deleteRecord(long timeStamp){
        translationStore.updateState(timeStamp);
    }

    public void finishSession(){
        // A null result from buildResult means nothing is written to the cache and no sync is
        // triggered.
        RecordResult result = RecordUtils.buildResult(userId, sessionId, 200, false);
        if(result != null){
            CacheDao cacheDao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
            DictationItem item = new DictationItem();
            item.setId(this.sessionId);
            item.setWordCount(result.charCount);
            item.setProgress(translationStore.getProgress());
            // The flag is 2 when storage has no first part left, and 1 otherwise.
            item.setFlag(translationStore.getFirstPart() == null ? 2 : 1);
            item.setTranslation(result.preview);
            cacheDao.insertItem(item);
            // The item is marked unsynced right after insertion, and then listeners are notified
            // and a sync is requested.
            cacheDao.markUnsynced(this.sessionId);
            cacheDao.notifyChanged();
            notifyUpdate();
        }
    }

    private void notifyUpdate(){
        SystemHolder.getInstance().getComponent(NotifyCallback.class).sync(null, true);
    }

    public RecordSession getSession() {
        return session;
    }

    /**
     * If session.cancel throws, sender.cancel is skipped.
     */
    public void cancel(){
        try {
            session.cancel();
            sender.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the upload on the calling thread, which blocks until run returns. Skipped once the
     * session is cancelled.
     */
    public void resumeUpload(){
        if(task == null)
            return;
        if(!session.isCancelled()){
            task.start();
            task.run();
        }
    }

    /**
     * Each call starts a new thread, and any exception from the upload is printed rather than
     * passed back to the caller.
     */
    public void resumeUploadAsync(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    resumeUpload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
