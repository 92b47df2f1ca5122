/*
 * Turns upload callbacks into three abstract events: a per-part result, an error, and running
 * success and failure counts. When retrying is enabled, a response or failure is counted only once
 * its packet reports finished; otherwise every callback is counted. A response is a success only
 * when its JSON body parses into a result that is not rejected, so a body that fails to parse
 * counts as a failure. The counters are atomic, so callbacks arriving on several threads still add
 * up correctly.
 */
package com.evrovan.framework.translation;

import com.evrovan.framework.translation.tcp_act.TcpResponseResult;
import com.evrovan.framework.util.json.JsonMapper;
import com.evrovan.speech.framework.upload.RecordSession;
import com.evrovan.speech.framework.upload.UploadCallback;
import com.evrovan.speech.framework.upload.UploadPacket;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 监听上传结果，分析成功，失败的字段，成功数量，失败数量
 */
public abstract class TranslationListener implements UploadCallback {


    /**
     * Each counted callback adds one to exactly one of these two totals, and both are passed to
     * onProgress.
     */
    private AtomicInteger successCount = new AtomicInteger(0);
    private AtomicInteger failureCount = new AtomicInteger(0);
    private RecordSession session;
    /**
     * When true, callbacks for packets that are not yet finished are ignored here.
     */
    private boolean retryOnFailure = false;

    public TranslationListener(RecordSession session, boolean retryOnFailure){
        this.session = session;
        this.retryOnFailure = retryOnFailure;
    }

    public void onStarted(int total){
    }

    @Override
    public boolean onResponse(UploadPacket detail, final int statusCode, final String response) {
        // Unfinished packets fall through and return true without touching the counters when
        // retryOnFailure is set.
        boolean finish = detail.isFinished();
        if (finish || !retryOnFailure) {
            boolean success = false;
            TcpResponseResult result = null;
            try {
                // Any parse or mapping exception leaves success false, so a malformed response
                // takes the failure branch.
                result = JsonMapper.fromJson(TcpResponseResult.class, new JSONObject(response));
                success = !result.isRejected();
            } catch (Exception e) {
            }
            if (success) {
                if(!session.isCancelled()) {
                    // The key combines the task and part ids, so task 7, part 3 gives "7_3".
                    String timeStamp = String.format(Locale.getDefault(), "%d_%d", detail.getTaskId(), detail.getPartId());
                    onResult(result, detail.getPartId(), finish, timeStamp);
                }
                // Progress is reported even after cancellation; only the onResult and onError
                // calls are suppressed.
                onProgress(successCount.incrementAndGet(), failureCount.get());
            } else {
                if(!session.isCancelled()) {
                    // A rejected or unreadable response is reported with the fixed code 9876.
                    onError(9876, new Exception("should retry!"));
                }
                onProgress(successCount.get(), failureCount.incrementAndGet());
            }
        }
        return true;
    }

    @Override
    public void onFailure(UploadPacket detail, final int statusCode, final int err, final Exception e) {
        if (detail.isFinished() || !retryOnFailure) {
            onError(err, e);
            // A counted transport failure is added to the failure total, just like a rejected
            // response.
            onProgress(successCount.get(), failureCount.incrementAndGet());
        }
    }

    @Override
    public boolean onRetry(UploadPacket detail, final int statusCode, final int totalCount, final int failureCount, final Exception e) {
        // Always declines a retry through this callback.
        return false;
    }

    /**
     * 进度变化，可用于更新进度条，判定任务是否结束
     */
    public abstract void onProgress(int totalSuccessCount, int totalFailureCount);

    /**
     * 出错，可用于提示用户
     * @param err 错误码
     * @param e 错误信息
     */
    public abstract void onError(int err, Exception e);

    /**
     * 一次上传成功，可用于更新UI，自定义处理结果等
     */
    public abstract boolean onResult(TcpResponseResult result, long totalPackageLen, boolean finish, String timeStamp);

}
