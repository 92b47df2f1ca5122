/*
 * Asks the server about a recording that is being appended, identified by its date and MD5.
 * fetchAppendItem collects the session id, the recording date as data id and the MD5.
 * buildSignedParams joins them with the current time, AES-encrypts the query and Base64- and
 * URL-encodes it, adds a URL-encoded HMAC of the plain query, and lets ServerUrls build the upload
 * URL. The URL is posted with an empty form through the shared HTTP client, and the JSON reply is
 * mapped to a RecordAppendItem. Any exception along the way gives null.
 */
package com.evrovan.dictation.record.append;

import com.evrovan.dictation.startup.ServerUrls;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.crypto.KeyedAesCodec;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.json.JsonMapper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class RecordAppendFetcher {
    /**
     * Returns null if encoding, encryption, signing or URL building throws. The signature is
     * computed over the plaintext query, not over the ciphertext.
     */
    private static String buildSignedParams(String sgid, String data_id, String md5) {
        try {
            // Each value is URL-encoded before joining, so an '&' or '=' inside a value cannot
            // split the query. The millisecond timestamp makes two requests for the same data id
            // produce different ciphertexts and signatures.
            String params = String.format(
                    Locale.getDefault(),
                    "sgid=%s&ts=%s&data_id=%s&md5=%s",
                    URLEncoder.encode(sgid, "utf-8"),
                    URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"),
                    URLEncoder.encode(data_id, "utf-8"),
                    URLEncoder.encode(md5, "utf-8")
            );
            KeyedAesCodec aesCodec = KeyedAesCodec.defaultCodec();
            byte[] ciphertext = aesCodec.encryptString(params);
            String s = Base64Codec.encode(ciphertext);
            // Base64 output may contain '+', '/' and '=', which need escaping before they go into
            // a URL.
            s = URLEncoder.encode(s, "utf-8");
            String r = HmacSigner.signString(params);
            r = URLEncoder.encode(r, "utf-8");
            return ServerUrls.getInstance().formatUpload(s, r);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static RecordAppendItem fetchAppendItem(long recordDate, String md5){
        RecordAppendItem upload_rsp=null;
        try{
            // The recording's date stamp serves as its data id on the server.
            String data_id = String.valueOf(recordDate);
            AccountDb accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
            String sgid = accountDb.getSessionId();
            String url = buildSignedParams(sgid, data_id, md5);
            HttpClient httpClient = SystemHolder.getInstance().getComponent(HttpClient.class);
            JSONObject rsp = httpClient.withCodec(KeyedAesCodec.defaultCodec()).postFormJson(url, null, new HashMap<String, String>());
            // A null reply maps to null instead of an empty item.
            upload_rsp=rsp==null?null:JsonMapper.fromJson(RecordAppendItem.class,rsp);

        }catch (Exception e) {
            e.printStackTrace();
            upload_rsp=null;
        }
        return upload_rsp;
    }
}
