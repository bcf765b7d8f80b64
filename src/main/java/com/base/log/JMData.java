package com.base.log;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.base.log.config.JMConfiguration;
import com.base.network.HttpUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's event log. Events are sent one by one, in order, from a background thread to the
 * configured post URL; an event logged before init is kept and sent, in order, once init has run.
 * Event times follow the log server's clock, read once from the time URL at init.
 */
public class JMData {
    private static final String TAG = "JMData";
    /**
     * One daemon thread, so tasks run in the order they were queued and never keep the process
     * alive.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "jmdata-sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static JMConfiguration configuration;
    /**
     * Milliseconds added to the device clock to get server time. It stays 0 until the time request
     * succeeds, and 0 if that request fails.
     */
    private static volatile long serverTimeOffset;
    private static long sessionStart;
    /** Events logged before init, sent by it. */
    private static final List<Runnable> pending = new ArrayList<>();

    public static synchronized void init(Context context, final JMConfiguration config) {
        configuration = config;
        // Queued before any event that init sends, so every event sent after init sees the final
        // offset.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long before = System.currentTimeMillis();
                    long serverTime = new JSONObject(HttpUtil.request(config.getTimeUrl(), null)).getLong("time");
                    // Compared with the midpoint of the request. Before 1000, after 1200 and
                    // server 5100 give an offset of 5100 - 1100 = 4000.
                    serverTimeOffset = serverTime - (before + System.currentTimeMillis()) / 2;
                } catch (Exception e) {
                    Log.e(TAG, "server time unavailable, using the device clock: " + e);
                }
            }
        });
        // Held events queue behind the time task, in the order they were logged.
        for (Runnable event : pending) {
            event.run();
        }
        pending.clear();
    }

    public static synchronized void onEvent(final String event, Map params) {
        // Taken when the event is logged, not when it is sent, so a held event keeps its own time.
        final long time = System.currentTimeMillis();
        final JSONObject values = params == null ? new JSONObject() : new JSONObject(params);
        if (configuration == null) {
            Log.d(TAG, "not initialised yet, event kept: " + event);
            pending.add(new Runnable() {
                @Override
                public void run() {
                    // Reads configuration when run, which by then is the one init set.
                    send(configuration, event, values, time);
                }
            });
            return;
        }
        send(configuration, event, values, time);
    }

    private static void send(final JMConfiguration config, final String event, final JSONObject values, final long time) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("cpid", config.getCpid());
                    body.put("gameid", config.getGameid());
                    body.put("puid", config.getPUID());
                    body.put("event", event);
                    body.put("params", values);
                    body.put("time", time + serverTimeOffset);
                    HttpUtil.request(config.getPostUrl(), mask(body.toString(), config.getPostMaskKey()));
                    Log.d(TAG, "sent " + event);
                } catch (Exception e) {
                    Log.e(TAG, "event " + event + " not sent: " + e);
                }
            }
        });
    }

    /**
     * Starts a session; the matching onPause sends its length.
     */
    public static synchronized void onResume() {
        sessionStart = System.currentTimeMillis();
        onEvent("session_start", null);
    }

    public static synchronized void onPause() {
        // An onPause with no onResume before it, or a second onPause, sends nothing.
        if (sessionStart == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("duration", System.currentTimeMillis() - sessionStart);
        sessionStart = 0;
        onEvent("session_end", params);
    }

    /**
     * The log protocol's body: the JSON's UTF-8 bytes XOR-ed with the mask key, in Base64. The log
     * server undoes it with the same key.
     */
    static String mask(String json, String key) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        if (key != null && key.length() > 0) {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                // The key repeats. With a 3-byte key, data byte 3 uses key byte 0. A null or empty
                // key leaves the bytes as they are, so the body is Base64 only.
                data[i] ^= k[i % k.length];
            }
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
