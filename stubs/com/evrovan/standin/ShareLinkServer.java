/* Stand-in (stubs/) for the share-link server (https://dictation.example/app/sharelink): answers a record's public link. */
package com.evrovan.standin;

import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.crypto.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query has "param" (the client's "sgid=&ts=&dictationId=", AES key 0, Base64) and "sign"
 * (the hex HMAC-SHA1 of that text with key 0). A request that does not decrypt or check, or names
 * no account or record, gets {"status":-1}; else {"status":0,"data":...} with the link of that
 * account's record, encrypted the same way.
 */
public class ShareLinkServer implements HttpHandler {
    public static final String PATH = "/app/sharelink";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServers.params(exchange.getRequestURI().getRawQuery());
        byte[] plain = AesCodec.decryptWithKey(Base64Codec.decode(query.get("param")), 0);
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> client = plain == null ? null : StandInServers.params(new String(plain, StandardCharsets.UTF_8));
            if (client == null || !HmacSigner.signHex(0, plain).equals(query.get("sign"))
                    || isEmpty(client.get("sgid")) || isEmpty(client.get("dictationId")) || isEmpty(client.get("ts"))) {
                reply.put("status", -1);
            } else {
                String link = "https://dictation.example/s/"
                        + Md5Utils.hashBytes(client.get("sgid").getBytes(StandardCharsets.UTF_8)).substring(0, 8)
                        + "/" + client.get("dictationId");
                byte[] encrypted = AesCodec.encryptWithKey(link.getBytes(StandardCharsets.UTF_8), 0);
                reply.put("status", 0).put("data", URLEncoder.encode(Base64Codec.encode(encrypted), "UTF-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StandInServers.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
