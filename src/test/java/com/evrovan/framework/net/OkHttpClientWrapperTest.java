package com.evrovan.framework.net;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.crypto.ByteCodec;
import com.evrovan.framework.sys.SystemHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's HttpClient component against a loopback server that echoes what it got. */
public class OkHttpClientWrapperTest extends AppTestCase {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                String reply;
                if (exchange.getRequestURI().getPath().equals("/bytes")) {
                    reply = new String(body, StandardCharsets.ISO_8859_1);
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("method", exchange.getRequestMethod());
                        json.put("token", String.valueOf(exchange.getRequestHeaders().getFirst("X-Token")));
                        json.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                        json.put("body", URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"));
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                    reply = json.toString();
                }
                byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
                exchange.getResponseHeaders().add("X-Served", "yes");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void getPostAndFormReachTheServer() throws Exception {
        HttpClient client = SystemHolder.getInstance().getComponent(HttpClient.class);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Token", "t1");
        Map<String, List<String>> received = new HashMap<String, List<String>>();

        JSONObject get = new JSONObject(client.getString(base + "/json", headers, received));
        assertEquals("GET", get.getString("method"));
        assertEquals("t1", get.getString("token"));
        assertEquals("yes", received.get("x-served").get(0));

        JSONObject posted = client.postJson(base + "/json", null, "raw body".getBytes(StandardCharsets.UTF_8));
        assertEquals("POST", posted.getString("method"));
        assertEquals("application/octet-stream", posted.getString("type"));
        assertEquals("raw body", posted.getString("body"));

        Map<String, String> form = new HashMap<String, String>();
        form.put("text", "a b&c");
        JSONObject formed = client.postFormJson(base + "/json", headers, form);
        assertEquals("text=a b&c", formed.getString("body"));
    }

    @Test
    public void aCodecDecodesTheReplyAndAFailedCallGivesNull() {
        ByteCodec reverse = new ByteCodec() {
            @Override
            public byte[] encrypt(byte[] data) {
                return decrypt(data);
            }

            @Override
            public byte[] decrypt(byte[] data) {
                byte[] out = new byte[data.length];
                for (int i = 0; i < data.length; i++) {
                    out[i] = data[data.length - 1 - i];
                }
                return out;
            }
        };
        HttpClient client = SystemHolder.getInstance().getComponent(HttpClient.class).withCodec(reverse, 2000);
        assertArrayEquals(new byte[] {3, 2, 1}, client.postBytes(base + "/bytes", null, new byte[] {1, 2, 3}));

        server.stop(0);
        assertNull(client.getBytes(base + "/bytes", null, null));
    }
}
