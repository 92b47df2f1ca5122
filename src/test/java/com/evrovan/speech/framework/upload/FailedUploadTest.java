/*
 * Drives BatchSender, over UploaderWrapper and SpeechUploader, against a local HTTP server that
 * fails chosen packets. The test checks both the order of the packets the server saw and the order
 * of the listener's events. The server tells packets apart by the start_time and sequence_no query
 * values and counts attempts for each packet.
 */
package com.evrovan.speech.framework.upload;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.dictation.recognition.SpeechUploader;
import com.evrovan.framework.translation.TranslationListener;
import com.evrovan.framework.translation.tcp_act.TcpResponseResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class FailedUploadTest extends AppTestCase {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A plain HashMap, so every update to it is made inside the synchronized block in the handler.
     */
    private final Map<String, Integer> attempts = new HashMap<>();

    /**
     * A server that answers the first packet of part 1000 on its third attempt, the rest of that
     * part at once, and never the packets of part 5000.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which the test reads back when it
        // builds the upload URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/index.cgi", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // If start_time is missing, the regex does not match and the whole query stays as the
            // part.
            String part = query.replaceAll(".*start_time=(\\d+).*", "$1");
            // The sequence number may be negative, as in "1000:-2", so the key is "part:sequence".
            String packet = part + ":" + query.replaceAll(".*sequence_no=(-?\\d+).*", "$1");
            requests.add(packet);
            int attempt;
            synchronized (attempts) {
                attempt = attempts.merge(packet, 1, Integer::sum);
            }
            exchange.getRequestBody().readAllBytes();
            if (part.equals("5000") || (packet.equals("1000:1") && attempt < 3)) {
                // -1 sends the status with no body.
                exchange.sendResponseHeaders(500, -1);
            } else {
                // The token echoes the part, so onResult shows which part answered.
                byte[] body = ("{\"status\":2,\"token\":" + part + ",\"result\":[]}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void failedPacketIsTriedAgainThenItsPartIsReportedAndDropped() {
        final List<String> outcomes = new CopyOnWriteArrayList<>();
        TranslationListener listener = new TranslationListener(SpeechSession.create(7), true) {
            @Override
            public void onProgress(int successes, int failures) {
                outcomes.add("progress " + successes + "/" + failures);
            }

            @Override
            public void onError(int err, Exception e) {
                outcomes.add("error " + err);
            }

            @Override
            public boolean onResult(TcpResponseResult result, long partId, boolean finish, String tag) {
                outcomes.add("result " + result.token + " " + partId + " " + finish);
                return false;
            }
        };
        // as the recorder joins them in tape mode (100 bytes a packet, 2 retries), on this test's server
        BatchSender sender = new BatchSender(new UploaderWrapper(new SpeechUploader(7, 0,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/index.cgi", RuntimeEnvironment.getApplication(), 100), 2), 28000);
        // 150 bytes at 100 bytes a packet give two packets for a part: sequence 1 and then -2.
        sender.onVoicePart(listener, 1000, 2000, new byte[150], 150, true, true);
        sender.onVoicePart(listener, 5000, 6000, new byte[150], 150, true, true);

        // Two retries allow three attempts. 1000:1 succeeds on its third try and 1000:-2 follows.
        // 5000:1 fails all three, and its second packet is never sent.
        assertEquals(List.of("1000:1", "1000:1", "1000:1", "1000:-2", "5000:1", "5000:1", "5000:1"), requests);
        // Part 1000 gives a finished result and then progress 1/0. Part 5000 gives error -2004,
        // then progress 1/1 counting it as failed.
        assertEquals(List.of("result 1000 1000 true", "progress 1/0", "error -2004", "progress 1/1"), outcomes);
    }
}
