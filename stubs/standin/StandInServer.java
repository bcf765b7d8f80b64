/*
 * STAND-IN for the SDK maker's servers, which can't be had here: the log server (events and the
 * server clock), the ad server (ad settings from ad_settings.json beside this file) and the
 * sign-in server (one account per device id, the same one each time); BillingServer beside it is
 * the billing server. It runs in-process on 127.0.0.1 and answers the requests the SDK's own code makes,
 * from what earlier requests told it. The SDK's addresses stay as written (https://...example):
 * start() routes every *.example URL of this JVM to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** The log protocol's mask key, shared with the SDK's JMConfiguration. */
    static final String LOG_MASK_KEY = "POST_MASK_KEY_PLACEHOLDER";
    private static final String PORT_PROPERTY = "standin.port";

    private static HttpServer server;
    private static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> accounts = new HashMap<>();

    public static synchronized int start() throws IOException {
        routeExampleHosts();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        }
        return server.getAddress().getPort();
    }

    /** After stop() the SDK's requests find nothing listening, as when its servers are down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The log events received so far, unmasked, in order. */
    public static List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The paths of all requests received so far, in order. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        requests.add(path);
        int status = 200;
        String answer;
        try {
            if (path.equals("/adsetting")) {
                JSONObject settings = new JSONObject(data("ad_settings.json"));
                boolean unchanged = settings.getString("ver").equals(query.get("ver"));
                answer = unchanged ? "{\"unchanged\":true}" : settings.toString();
            } else if (path.startsWith("/purchase/")) {
                answer = BillingServer.handle(path, new JSONObject(body));
                if (answer == null) {
                    status = 404;
                    answer = "{\"code\":404}";
                }
            } else if (path.equals("/login")) {
                answer = login(new JSONObject(body));
            } else if (path.endsWith("/time")) {
                answer = new JSONObject().put("time", System.currentTimeMillis()).toString();
            } else if (path.endsWith("/clientlog/light_client_log")) {
                events.add(new JSONObject(unmask(body)));
                answer = "{\"code\":0}";
            } else {
                status = 404;
                answer = "{\"code\":404}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"code\":400,\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String login(JSONObject request) throws Exception {
        String deviceId = request.getString("device_id");
        if (!accounts.containsKey(deviceId)) {
            accounts.put(deviceId, String.valueOf(200001 + accounts.size()));
        }
        return new JSONObject().put("code", 0).put("account_id", accounts.get(deviceId))
                .put("token", java.util.UUID.randomUUID().toString()).toString();
    }

    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "standin", name)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static String unmask(String body) {
        byte[] data = Base64.getDecoder().decode(body.trim());
        byte[] key = LOG_MASK_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Once per JVM: https URLs whose host ends in ".example" go to this server's port over plain
     * http; any other https URL fails, as this machine has no network.
     */
    private static void routeExampleHosts() {
        if (System.getProperty(PORT_PROPERTY + ".routed") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!protocol.equals("https")) {
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith(".example")) {
                        throw new IOException("no network for " + url);
                    }
                    int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "1"));
                    return new URL("http", "127.0.0.1", port, url.getFile(), null).openConnection();
                }
            };
        });
        System.setProperty(PORT_PROPERTY + ".routed", "true");
    }
}
