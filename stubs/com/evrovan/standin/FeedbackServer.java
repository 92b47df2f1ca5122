/* Stand-in (stubs/) for the feedback endpoint (https://dictation.example/app/postfeedback): records each form it receives. */
package com.evrovan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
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
        Map<String, String> form = new HashMap<String, String>();
        if ("POST".equals(exchange.getRequestMethod())) {
            form = StandInServers.params(new String(StandInServers.readBody(exchange), StandardCharsets.UTF_8));
            received.add(form);
        }
        boolean ok = !isEmpty(form.get("feedbackContent")) && !isEmpty(form.get("contactInfo"));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StandInServers.reply(exchange, 200, ("{\"status\":" + (ok ? 0 : -1) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
