/* Stand-in (stubs/) for the update server: the check (https://dictation.example/app/checkupdate) and the APK download it names (https://dictation.example/app/apk/...). */
package com.evrovan.standin;

import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.crypto.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds one published version and its APK file. The check's query has "data" (the client's
 * "sgid=&ts=&imei=&version=&channel=&platform=1", AES key 0, Base64) and "signature" (their
 * HMAC-SHA1 with key 0, Base64): a request that does not decrypt or check gets {"status":-1}, a
 * client at the published version or newer {"status":1}, an older one {"status":0,"data":...}
 * with the version's JSON (version, downloadUrl, md5, totalSize) encrypted the same way. The APK
 * is served whole or from the "Range: bytes=N-" offset.
 */
public class UpdateServer implements HttpHandler {
    public static final String CHECK_PATH = "/app/checkupdate";
    public static final String APK_PATH = "/app/apk/";

    private static volatile String version;
    private static volatile File apk;
    private static volatile int breakAfter = -1;
    private static final List<String> rangesAsked = new CopyOnWriteArrayList<String>();

    /** Publishes this version with this APK file. */
    public static void publish(String newVersion, File apkFile) {
        version = newVersion;
        apk = apkFile;
        breakAfter = -1;
        rangesAsked.clear();
    }

    /** The next APK answer stops (the connection closes) after this many bytes of its body. */
    public static void breakNextDownloadAfter(int bytes) {
        breakAfter = bytes;
    }

    /** The Range headers of the APK requests since publish ("" for none). */
    public static List<String> rangesAsked() {
        return rangesAsked;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith(APK_PATH)) {
            sendApk(exchange);
            return;
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            StandInServers.reply(exchange, 200, check(exchange.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private JSONObject check(String query) throws Exception {
        Map<String, String> params = StandInServers.params(query);
        byte[] plain = decrypt(params.get("data"));
        byte[] signature = Base64Codec.decode(params.get("signature"));
        if (plain == null || signature == null || !Arrays.equals(signature, HmacSigner.sign(0, plain))) {
            return new JSONObject().put("status", -1);
        }
        Map<String, String> client = StandInServers.params(new String(plain, StandardCharsets.UTF_8));
        if (version == null || !client.containsKey("sgid") || !client.containsKey("ts")
                || compareVersions(client.get("version"), version) >= 0) {
            return new JSONObject().put("status", 1);
        }
        File file = apk;
        JSONObject info = new JSONObject()
                .put("version", version)
                .put("downloadUrl", "https://dictation.example" + APK_PATH + "dictation-" + version + ".apk")
                .put("md5", Md5Utils.hashStream(new FileInputStream(file)))
                .put("totalSize", file.length());
        byte[] encrypted = AesCodec.encryptWithKey(info.toString().getBytes(StandardCharsets.UTF_8), 0);
        return new JSONObject().put("status", 0).put("data", URLEncoder.encode(Base64Codec.encode(encrypted), "UTF-8"));
    }

    private void sendApk(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        rangesAsked.add(range == null ? "" : range);
        File file = apk;
        if (file == null || !exchange.getRequestURI().getPath().equals(APK_PATH + "dictation-" + version + ".apk")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (matcher != null && matcher.matches()) {
            from = Long.parseLong(matcher.group(1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            exchange.sendResponseHeaders(206, length - from);
        } else {
            exchange.sendResponseHeaders(200, length);
        }
        int stopAfter = breakAfter;
        breakAfter = -1;
        OutputStream out = exchange.getResponseBody();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            long sent = 0;
            for (int n; (n = in.read(buffer)) > 0; sent += n) {
                if (stopAfter >= 0 && sent + n > stopAfter) {
                    out.write(buffer, 0, (int) (stopAfter - sent));
                    out.flush();
                    // the body ends short of its length: the client sees the connection drop
                    throw new IOException("download broken off after " + stopAfter + " bytes");
                }
                out.write(buffer, 0, n);
            }
        }
    }

    private static byte[] decrypt(String base64) {
        byte[] encrypted = Base64Codec.decode(base64);
        return encrypted == null ? null : AesCodec.decryptWithKey(encrypted, 0);
    }

    /** Compares dotted version names number by number ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
