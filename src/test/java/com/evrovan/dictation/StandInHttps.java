package com.evrovan.dictation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves stand-in handlers (stubs/) over https on port 443 of a free loopback address, and
 * points their host names at it in the hosts file named by -Djdk.net.hosts.file, so the code's
 * URLs stay as they are. The server's key is the one in the trust store the test JVM is given
 * (pom.xml). Call it from a test, not from a static initializer: under Robolectric TLS works
 * once the test's environment has installed Conscrypt.
 */
public final class StandInHttps {
    private static HttpsServer server;
    private static final Set<String> hosts = new TreeSet<String>();
    /** path prefix -> handler */
    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();

    private StandInHttps() {
    }

    public static synchronized void serve(String host, String pathPrefix, HttpHandler handler) throws Exception {
        handlers.put(pathPrefix, handler);
        if (server == null) {
            server = start();
        }
        if (hosts.add(host)) {
            StringBuilder file = new StringBuilder("127.0.0.1 localhost\n")
                    .append(server.getAddress().getAddress().getHostAddress());
            for (String name : hosts) {
                file.append(' ').append(name);
            }
            Path path = Paths.get(System.getProperty("jdk.net.hosts.file"));
            Files.createDirectories(path.getParent());
            Files.write(path, file.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static HttpsServer start() throws Exception {
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0,
                    (byte) (1 + random.nextInt(254)), (byte) (1 + random.nextInt(254))});
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverSsl()));
                https.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        String path = exchange.getRequestURI().getPath();
                        for (Map.Entry<String, HttpHandler> route : handlers.entrySet()) {
                            if (path.startsWith(route.getKey())) {
                                route.getValue().handle(exchange);
                                return;
                            }
                        }
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                    }
                });
                https.setExecutor(Executors.newCachedThreadPool());
                https.start();
                return https;
            } catch (BindException e) {
                if (attempt >= 20) {
                    throw e;
                }
            }
        }
    }

    private static SSLContext serverSsl() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
