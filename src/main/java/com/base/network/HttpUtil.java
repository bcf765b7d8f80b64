/*
 * Sends one GET or POST with the shared headers and returns the response body as UTF-8 text. Each
 * call opens its own connection and disconnects it whether the call succeeds or throws. A status
 * outside 200–299 becomes an IOException instead of a body.
 */
package com.base.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK's plain HTTP call, with HeaderManager's headers. It blocks: call it from a background
 * thread.
 */
public class HttpUtil {
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * GET when body is null, POST otherwise.
     *
     * @return the response body
     * @throws IOException when the server can't be reached or answers other than 2xx
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each get ten seconds, so one slow call can take longer than ten
            // seconds in total.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Headers come from a snapshot taken at this point, so headers put later apply only to
            // later calls.
            for (Map.Entry<String, String> header : HeaderManager.getInstance().getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For example, 204 passes and returns an empty string, while 404 or 500 throws before
            // any body is read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
