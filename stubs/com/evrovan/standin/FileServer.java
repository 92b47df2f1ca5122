/* Stand-in (stubs/) for the audio file server (https://files.example/upload, /download): stores the uploaded chunks per data id and serves them back by range. */
package com.evrovan.standin;

import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.crypto.KeyedAesCodec;
import com.evrovan.framework.crypto.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The query is "parames" (the parameters, encrypted with the app's KeyedAesCodec and Base64) and
 * "sig" (their HmacSigner signature); bodies both ways are encrypted with the same codec. An
 * upload chunk carries "Content-Range: bytes s-e/total" and is taken when s is the length stored
 * so far; the answer is {"result":0,"total_len":stored length}. A finished file must match the
 * md5 parameter (FileUtils.readHeadAndTail), else it is dropped (result -3). A download answers
 * "Range: bytes=a-b" with the bytes, "content-range" and the file's "md5"; errors are
 * {"result":code}: -1 a bad signature or no session, -4 no such file.
 */
class FileServer implements HttpHandler {
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    private final KeyedAesCodec codec = KeyedAesCodec.defaultCodec();
    /** data id -> bytes received */
    private final Map<String, ByteArrayOutputStream> files = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServers.params(exchange.getRequestURI().getRawQuery());
        Map<String, String> params = null;
        String plain = null;
        byte[] encrypted = Base64Codec.decode(query.get("parames"));
        if (encrypted != null) {
            byte[] decrypted = codec.decrypt(encrypted);
            plain = decrypted == null ? null : new String(decrypted, StandardCharsets.UTF_8);
        }
        if (plain != null && plain.equals(verified(plain, query.get("sig")))) {
            params = StandInServers.params(plain);
        }
        if (params == null || params.get("sgid") == null || params.get("sgid").isEmpty()
                || params.get("data_id") == null) {
            json(exchange, "{\"result\":-1}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        synchronized (files) {
            if (path.startsWith("/upload")) {
                upload(exchange, params);
            } else if (path.startsWith("/download")) {
                download(exchange, params.get("data_id"));
            }
        }
    }

    private static String verified(String plain, String sig) {
        return sig != null && sig.equals(HmacSigner.signString(plain)) ? plain : null;
    }

    private void upload(HttpExchange exchange, Map<String, String> params) throws IOException {
        Matcher range = CONTENT_RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        byte[] chunk = codec.decrypt(StandInServers.readBody(exchange));
        if (!range.matches() || chunk == null) {
            json(exchange, "{\"result\":-5}");
            return;
        }
        String id = params.get("data_id");
        ByteArrayOutputStream file = files.get(id);
        if (file == null) {
            file = new ByteArrayOutputStream();
            files.put(id, file);
        }
        if (Long.parseLong(range.group(1)) == file.size()) {
            file.write(chunk);
        }
        if (file.size() >= Long.parseLong(range.group(3))
                && !headAndTailMd5(file.toByteArray()).equals(params.get("md5"))) {
            files.remove(id);
            json(exchange, "{\"result\":-3}");
            return;
        }
        json(exchange, "{\"result\":0,\"total_len\":" + file.size() + "}");
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        ByteArrayOutputStream file = files.get(id);
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (file == null || !range.matches()) {
            json(exchange, "{\"result\":-4}");
            return;
        }
        byte[] bytes = file.toByteArray();
        int start = Integer.parseInt(range.group(1));
        int end = Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
        if (start > end) {
            json(exchange, "{\"result\":-4}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        exchange.getResponseHeaders().set("md5", headAndTailMd5(bytes));
        StandInServers.reply(exchange, 206, codec.encrypt(Arrays.copyOfRange(bytes, start, end + 1)));
    }

    /** What FileUtils.readHeadAndTail computes for a file: the md5 of its first and last 8192 bytes. */
    private static String headAndTailMd5(byte[] file) {
        int size = Math.min(file.length, 8192);
        byte[] bytes = new byte[2 * size];
        System.arraycopy(file, 0, bytes, 0, size);
        System.arraycopy(file, file.length - size, bytes, size, size);
        return Md5Utils.hashBytes(bytes);
    }

    private void json(HttpExchange exchange, String json) throws IOException {
        StandInServers.reply(exchange, 200, codec.encrypt(json.getBytes(StandardCharsets.UTF_8)));
    }
}
