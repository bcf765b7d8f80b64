package com.base.log;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.base.log.config.JMConfiguration;
import com.base.network.HttpUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's event log. Events are sent one by one, in order, from a background thread to the
 * configured post URL; an event logged before init is dropped. Event times follow the log
 * server's clock, read once from the time URL at init.
 */
public class JMData {
    private static final String TAG = "JMData";
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "jmdata-sender");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile JMConfiguration configuration;
    private static volatile long serverTimeOffset;
    private static long sessionStart;

    public static void init(Context context, final JMConfiguration config) {
        configuration = config;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long before = System.currentTimeMillis();
                    long serverTime = new JSONObject(HttpUtil.request(config.getTimeUrl(), null)).getLong("time");
                    serverTimeOffset = serverTime - (before + System.currentTimeMillis()) / 2;
                } catch (Exception e) {
                    Log.e(TAG, "server time unavailable, using the device clock: " + e);
                }
            }
        });
    }

    public static void onEvent(final String event, Map params) {
        final JMConfiguration config = configuration;
        if (config == null) {
            Log.e(TAG, "not initialised, event dropped: " + event);
            return;
        }
        final long time = System.currentTimeMillis();
        final JSONObject values = params == null ? new JSONObject() : new JSONObject(params);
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
                data[i] ^= k[i % k.length];
            }
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
