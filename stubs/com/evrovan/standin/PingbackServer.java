/* Stand-in (stubs/) for the pingback server (https://dictation.example/app/pingback): reads the encrypted, signed statistics form. */
package com.evrovan.standin;

import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * The query holds "seed" (the client parameters, AES key 0, Base64) and "digest" (their HMAC-SHA1
 * with key 0, Base64); the form field "msg" holds "name=value&..." the same way (URL-encoded once
 * more by the client). {"status":0} when all of it reads and checks, else {"status":-1}.
 */
class PingbackServer implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServers.params(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = StandInServers.params(new String(StandInServers.readBody(exchange), StandardCharsets.UTF_8));
        byte[] client = decrypt(query.get("seed"));
        byte[] digest = Base64Codec.decode(query.get("digest"));
        byte[] msg = form.get("msg") == null ? null : decrypt(URLDecoder.decode(form.get("msg"), "UTF-8"));
        boolean ok = client != null && digest != null && Arrays.equals(digest, HmacSigner.sign(0, client))
                && new String(client, StandardCharsets.UTF_8).startsWith("sgid=") && msg != null && msg.length > 0;
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StandInServers.reply(exchange, 200, ("{\"status\":" + (ok ? 0 : -1) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] decrypt(String base64) {
        byte[] encrypted = Base64Codec.decode(base64);
        return encrypted == null ? null : AesCodec.decryptWithKey(encrypted, 0);
    }
}
