/*
 * Collects pingback values and uploads them in batches. saveRecord and report queue writes to
 * PingbackDao on the shared TaskScheduler. Uploads run through a RetryTask that invokes
 * UploadCallable when upload() finds the network available or when a network status change
 * arrives. UploadCallable reads up to 500 stored records and turns each into a key=value string
 * joined with &. That text is encrypted and posted as the form field msg to a URL built from
 * signed session and device fields. The read records are decremented or deleted only if the server
 * answers with status 0.
 */
package com.evrovan.framework.pingback;

import android.text.TextUtils;

import com.evrovan.dictation.startup.ServerUrls;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.net.NetworkStatusListener;
import com.evrovan.framework.pingback.model.PingbackRecord;
import com.evrovan.framework.retry.RetryTask;
import com.evrovan.framework.sys.AppInfo;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Pingback上传
 *
 */
public class PingbackUploader implements PingbackReporter, NetworkStatusListener {

    private final String taskName = "PingbackPeriodicalTask";
    /**
     * 1000 * 60 * 60 * 5 = 18,000,000 ms, which is five hours.
     */
    private final long intervalMillis = 1000 * 60 * 60 * 5;
    private final int maxBatch = 5;
    private final String charset = "utf-8";

    private final AppInfo deviceInfo;
    private PingbackDao dao;
    private final RetryTask scheduler;

    public PingbackUploader(AppInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        dao = new PingbackDao(SystemHolder.getInstance().getDatabase());
        scheduler = new RetryTask(new UploadCallable(), intervalMillis, taskName, maxBatch);
    }

    /**
     * 说明：保存值
     *
     * @param key      键
     * @param value    值
     * @param realTime 是否实时
     */
    public void saveRecord(String key, String value, boolean realTime) {
        // An empty or null key or value is dropped silently. The write runs later on the scheduler
        // thread, so it may not be stored yet when this method returns.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            final TaskScheduler scheduler = SystemHolder.getInstance().getComponent(TaskScheduler.class);
            final PingbackRecord record = PingbackRecord.create(key, value);
            // realTime true selects save type 1 (replace by name) and false selects 2 (append);
            // PingbackDao.save uses these only for type 2 records.
            scheduler.submit(new SaveTask(record, realTime ? 1 : 2));
        }
    }

    @Override
    public void report(String key) {
        // The value is the current time in milliseconds, saved with save type 2, so a type 2
        // record gains a new row on each call.
        saveRecord(key, String.valueOf(System.currentTimeMillis()), false);
    }

    @Override
    public void upload() {
        try {
            final NetworkManager networkManager = SystemHolder.getInstance().getComponent(
                    NetworkManager.class);
            // With no network, nothing is tried; any exception from the lookup or the task is
            // printed.
            if (networkManager.getStatus().isNetworkAvailable()) {
                scheduler.execute(networkManager.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkForUpdate(NetworkStatus status) {
        try {
            scheduler.execute(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 gives name=count, formatted in Locale.US so the digits are ASCII (name a, count 3
     * gives a=3). Type 2 gives name=content. Any other type yields null and is skipped. Names and
     * content are not URL-encoded at this step.
     */
    private ArrayList<String> toParamStrings(ArrayList<PingbackRecord> records) {
        final ArrayList<String> pingBackStrs = new ArrayList<String>();
        for (PingbackRecord record : records) {
            final String key = record.name;
            String pingbackStr = null;
            //过滤非法pingback
            if (record.type == 1) {
                pingbackStr = String.format(Locale.US, "%s=%d", key, record.count);
            } else if (record.type == 2) {
                pingbackStr = String.format(Locale.getDefault(), "%s=%s", key, record.content);
            }
            if (!TextUtils.isEmpty(pingbackStr)) {
                pingBackStrs.add(pingbackStr);
            }
        }
        return pingBackStrs;
    }

    /**
     * For example, ["a=3", "b=x"] becomes "a=3&b=x"; an empty list gives "".
     */
    private String joinParams(ArrayList<String> params) {
        final StringBuilder queryString = new StringBuilder();
        boolean first = true;

        for (String param : params) {
            if (!first) {
                queryString.append("&");
            } else {
                first = false;
            }
            queryString.append(param);
        }

        return queryString.toString();
    }

    /**
     * Each field is URL-encoded and then joined into a plain query string. That string is
     * AES-encrypted with key index 0, Base64-encoded and URL-encoded to form seed, and HMAC-signed
     * with index 0 and encoded the same way to form digest. Both values go into
     * ServerUrls.formatPingback, whose result is the URL posted to. A fresh timestamp is taken on
     * every call.
     */
    private String buildSignedBody() throws UnsupportedEncodingException {
        final String session = URLEncoder.encode(SystemHolder.getInstance()
                .getComponent(AccountDb.class).getSessionId(), charset);
        final String timestamp = URLEncoder.encode(String.valueOf(System.currentTimeMillis()), charset);
        final String imei = URLEncoder.encode(deviceInfo.getImei(), charset);
        final String version = URLEncoder.encode(deviceInfo.getVersion(), charset);
        final String channel = URLEncoder.encode(deviceInfo.getChannel(), charset); //渠道号
        final String plainStr = String.format(Locale.getDefault(), "sgid=%s&ts=%s&imei=%s&version=%s&channel=%s&platform=1", session, timestamp, imei, version, channel);

        final String seed = URLEncoder.encode(Base64Codec.encode(AesCodec.encryptWithKey(plainStr.getBytes(charset),
                0)), charset);
        final String digest = URLEncoder.encode(Base64Codec.encode(HmacSigner.sign(0,
                        plainStr.getBytes(charset))
        ), charset);

        return ServerUrls.getInstance().formatPingback(seed, digest);
    }

    private Map<String, String> buildHeaders() {
        final Map<String, String> extHeaders = new HashMap<String, String>();
        extHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        return extHeaders;
    }

    private Map<String, String> buildEncryptedBody(String content) throws UnsupportedEncodingException {
        final Map<String, String> params = new HashMap<String, String>();
        // The joined records are encrypted and Base64-encoded with the same key index, then
        // URL-encoded as the msg field, matching the form Content-Type header.
        params.put("msg", URLEncoder.encode(Base64Codec.encode(AesCodec.encryptWithKey(content.getBytes(),
                0)), charset));
        return params;
    }

    private boolean postRecords(ArrayList<String> params) {
        final String content = joinParams(params);
        // Having nothing to send counts as success, so the callable reports ok without a request.
        if (TextUtils.isEmpty(content)) {
            return true;
        }

        boolean uploaded = false;
        try {
            final String url = buildSignedBody();
            final HttpClient httpClient = SystemHolder.getInstance().getComponent(HttpClient.class);
            final JSONObject response = httpClient.postFormJson(url, buildHeaders(),
                    buildEncryptedBody(content));

            // Only a JSON status of 0 counts as success; a null response, a missing field or any
            // exception leaves uploaded false, and the records stay stored.
            if (response != null) {
                final int status = response.getInt("status");
                uploaded = (status == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploaded;
    }

    /**
     * Runs dao.save off the caller's thread with the chosen save type.
     */
    private class SaveTask implements Runnable {

        private PingbackRecord record;
        private int saveType;

        public SaveTask(PingbackRecord record, int saveType) {
            this.record = record;
            this.saveType = saveType;
        }

        @Override
        public void run() {
            dao.save(record, saveType);
        }
    }

    private class UploadCallable implements Callable<Object> {

        @Override
        public Object call() {
            return uploadPending();
        }

        /**
         * Reads, converts and posts the batch, then decrements each read record only after a
         * successful post. An exception partway through the decrement loop is printed, and the
         * remaining records are left to be sent again.
         */
        public Boolean uploadPending() {
            boolean ok = false;
            try {
                // -1 makes queryTop fall back to its default of 500 rows.
                final ArrayList<PingbackRecord> records = dao.queryTop(-1);
                final ArrayList<String> pingbackStrings = toParamStrings(records);
                ok = postRecords(pingbackStrings);

                if (ok && records != null && records.size() > 0) {
                    for (PingbackRecord record : records) {
                        dao.decrement(record);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ok;
        }
    }
}
