/*
 * Builds the signed, encrypted update-check request and decrypts its reply. buildRequestUrl joins
 * the session id (empty when logged out), a timestamp, imei, app version and channel into a query
 * string. It encrypts that string with AesCodec, signs it with HmacSigner, Base64- and URL-encodes
 * both results, and formats them into the check-update URL. fetchUpdateInfo returns the server's
 * non-zero status with a null value. For status 0 it decodes and decrypts the data field into a
 * string. Any failure falls back to status 8000.
 */
package com.evrovan.dictation.update.net;

import com.evrovan.dictation.startup.ServerUrls;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.net.Pair2;
import com.evrovan.framework.sys.AppInfo;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateRequest {

    private final AccountDb account;
    private final HttpClient httpClient;
    private final AppInfo deviceInfo;

    public UpdateRequest() {
        account = SystemHolder.getInstance().getComponent(AccountDb.class);
        httpClient = SystemHolder.getInstance().getComponent(HttpClient.class);
        deviceInfo = SystemHolder.getInstance().getAppInfo();
    }

    private String buildRequestUrl() throws UnsupportedEncodingException {
        // Each field is URL-encoded inside the plaintext, and the current timestamp makes args
        // differ from call to call.
        String args = String.format(Locale.getDefault(), "sgid=%s&ts=%s&imei=%s&version=%s&channel=%s&platform=1",
                URLEncoder.encode(account.isLoggedIn() ? account.getSessionId() : "", "utf-8"),
                URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"),
                URLEncoder.encode(deviceInfo.getImei(), "utf-8"),
                URLEncoder.encode(deviceInfo.getVersion(), "utf-8"),
                URLEncoder.encode(deviceInfo.getChannel(), "utf-8"));
        String data = URLEncoder.encode(Base64Codec.encode(AesCodec.encryptWithKey(args.getBytes("utf-8"), 0)), "utf-8");
        // The signature is computed over the plaintext args, not over the encrypted data.
        String signature = URLEncoder.encode(Base64Codec.encode(HmacSigner.sign(0, args.getBytes("utf-8"))), "utf-8");
        return ServerUrls.getInstance().formatCheckUpdate(data, signature);
    }

    public Pair2<String> fetchUpdateInfo() {
        try {
            String apiUrl = buildRequestUrl();
            JSONObject json = httpClient.fetchJson(apiUrl);
            if (json != null) {
                // A missing or non-numeric status throws here and ends in the 8000 fallback.
                int status = json.getInt("status");
                if (status != 0) {
                    return new Pair2<String>(status, null);
                }
                String base64Data = json.getString("data");
                // The data field is URL-decoded before Base64 decoding. A null from decryptWithKey
                // falls through to the 8000 result.
                base64Data = URLDecoder.decode(base64Data, "utf-8");
                byte[] data = AesCodec.decryptWithKey(Base64Codec.decode(base64Data), 0);
                if (data != null) {
                    // new String uses the platform default charset, which is UTF-8 on Android.
                    return new Pair2<String>(status, new String(data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair2<String>(8000, null);
    }

}
