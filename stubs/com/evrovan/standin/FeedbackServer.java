/* Stand-in (stubs/) for the feedback endpoint (https://dictation.example/app/postfeedback): records each form it receives. */
package com.evrovan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the form POST (feedbackContent, contactInfo, platform, version, and username and sgid
 * when signed in): {"status":0} when it holds a content and a contact, else {"status":-1}.
 */
public class FeedbackServer implements HttpHandler {
    public static final String PATH = "/app/postfeedback";

    private static final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

    /** The forms received so far, oldest first. */
    public static List<Map<String, String>> received() {
        return received;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = new HashMap<String, String>();
            if ("POST".equals(exchange.getRequestMethod())) {
                for (String pair : readBody(exchange.getRequestBody()).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                received.add(form);
            }
            boolean ok = !isEmpty(form.get("feedbackContent")) && !isEmpty(form.get("contactInfo"));
            byte[] reply = ("{\"status\":" + (ok ? 0 : -1) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } finally {
            exchange.close();
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
