/*
 * Sends analytics events through shared static state. onEvent builds an event and either queues it
 * in pending or posts it. init stores the configuration, hands every queued event to post, and
 * starts a background fetch of the server's time. Each post adds the clock offset from that fetch
 * and sends one event per request.
 */
package com.valderia.core.func.analysis;

import android.content.Context;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The analytics log. Events are queued until {@link #init} gives the log intake's addresses; then
 * the server's time is fetched once, and each event is posted with the common headers, stamped
 * with the server's time.
 */
public class JMData {
    public static final String TAG = "JMData";
    private static JMConfiguration configuration;
    private static final List<JSONObject> pending = new ArrayList<>();
    /**
     * The time-fetch thread writes this and the posting threads read it. It stays 0 until a time
     * answer has been read, so until then server_time equals client_time.
     */
    private static volatile long serverTimeOffset;

    public static void init(Context context, JMConfiguration config) {
        final List<JSONObject> queued;
        // The configuration is swapped and pending drained under the same lock that onEvent uses.
        // An event that races with init is either copied here or sees the configuration and posts
        // itself, so none is left behind in pending.
        synchronized (JMData.class) {
            configuration = config;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // This reads the configuration field when the task runs. A non-200 answer leaves
                // the offset as it was.
                HttpUtil.Response response = HttpUtil.execute("GET", configuration.timeUrl, null);
                try {
                    if (response.code == 200) {
                        // Offset is server time minus local time: server 5000 and local 4000 give
                        // 1000.
                        serverTimeOffset = new JSONObject(response.body).getLong("time") - System.currentTimeMillis();
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "time answer unreadable: " + response.body);
                }
            }
        });
        // Queued events are posted in their original order, each on its own background task. They
        // may run before the time fetch finishes.
        for (JSONObject event : queued) {
            post(event);
        }
    }

    public static void onEvent(String event, Map<String, ?> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("client_time", System.currentTimeMillis());
            // A null map still gives an empty params object, so every event has a params key.
            JSONObject values = params == null ? new JSONObject() : new JSONObject(params);
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // a value that JSON can't wrap (an enum, say) goes as its text
                    if (entry.getValue() != null && JSONObject.wrap(entry.getValue()) == null) {
                        values.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
            json.put("params", values);
        } catch (JSONException e) {
            LogUtil.e(TAG, "event " + event + " not sent: " + e);
            return;
        }
        // Until init has run, events wait in pending and nothing is sent.
        synchronized (JMData.class) {
            if (configuration == null) {
                pending.add(json);
                return;
            }
        }
        post(json);
    }

    private static void post(final JSONObject event) {
        // The configuration is captured now, so an init that runs later does not change where or
        // as whom this event goes.
        final JMConfiguration config = configuration;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // With client_time 1000 and offset 250, server_time is 1250.
                    event.put("server_time", event.getLong("client_time") + serverTimeOffset);
                    JSONObject body = new JSONObject();
                    body.put("cpid", config.cpid);
                    body.put("game_id", config.gameId);
                    body.put("puid", config.puid);
                    body.put("mask_key", config.postMaskKey);
                    body.put("events", new JSONArray().put(event));
                    HttpUtil.Response response = HttpUtil.execute("POST", config.postUrl, body.toString());
                    LogUtil.d(TAG, event.getString("event") + " -> " + response.code);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "event not sent: " + e);
                }
            }
        });
    }
}
