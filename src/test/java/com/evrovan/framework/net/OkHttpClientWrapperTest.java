/*
 * Starts a loopback HTTP server that echoes each request body with status 200, then calls it
 * through the app's HttpClient component with a byte-reversing codec. The echo means the reply
 * mirrors the request, so the assertion shows what the codec did to it. Stopping the server then
 * checks that a call which cannot connect returns null rather than throwing.
 */
package com.evrovan.framework.net;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.crypto.ByteCodec;
import com.evrovan.framework.sys.SystemHolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

/** The app's HttpClient component against a loopback server that echoes what it got. */
public class OkHttpClientWrapperTest extends AppTestCase {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; the real port is read back after start to
        // build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out = exchange.getRequestBody().readAllBytes();
                // The response length is declared exactly, so the client reads the whole echoed
                // body.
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

    @Test
    public void aCodecDecodesTheReplyAndAFailedCallGivesNull() {
        // Reversing is its own inverse, so encrypt and decrypt share one body.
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
        // The echo returns [1, 2, 3] as posted. Getting [3, 2, 1] means the bytes were reversed an
        // odd number of times, consistent with only the reply being decoded.
        assertArrayEquals(new byte[] {3, 2, 1}, client.postBytes(base + "/bytes", null, new byte[] {1, 2, 3}));

        // With the server stopped, the next connection fails, and getBytes reports this as null.
        server.stop(0);
        assertNull(client.getBytes(base + "/bytes", null, null));
    }
}
