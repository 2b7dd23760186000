/*
 * Polls the backend for the player's unread customer-service messages on a loop that starts only
 * when a listener is set. After that, each answer schedules the next poll on the main thread. All
 * polls go through a single Runnable, so cancelling and rescheduling act on that one instance.
 * Only an answer that reads cleanly reaches the listener. A failed or unreadable answer is logged
 * and skipped, but the loop goes on.
 */
package com.branelin.sdk.customer;

import android.content.Context;

import com.branelin.core.BranelinSDKCore;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Asks the backend for the player's unread customer-service messages, at once and then once a
 * minute, and tells the listener the counts by kind, or that there are none.
 */
public class CSerLoopManager {
    /**
     * This is one minute, in milliseconds, between the answer to one poll and the next poll.
     */
    static final long INTERVAL_MILLIS = 60 * 1000;
    private static final CSerLoopManager INSTANCE = new CSerLoopManager();
    private BranelinSDKCustomerUnreadMessageCallback listener;
    /**
     * One Runnable is kept in a field, because removeCallbackOnMain can cancel only the same
     * instance that was posted. A new method reference on each call would not match it.
     */
    private final Runnable poll = this::poll;

    public static CSerLoopManager getInstance() {
        return INSTANCE;
    }

    public void setListener(BranelinSDKCustomerUnreadMessageCallback listener) {
        this.listener = listener;
        // Setting a listener cancels any pending poll and asks at once.
        ThreadUtil.removeCallbackOnMain(poll);
        poll();
    }

    private void poll() {
        Context context = ApplicationContextHolder.get();
        String url = "/customer/unread?game_id=" + BranelinSDKCore.getInstance().getGameId(context)
                + "&puid=" + BranelinSDKCore.getPuid(context);
        HttpUtil.request("GET", url, null, response -> {
            // The next poll is scheduled before the answer is read, so a failed or unreadable
            // answer still keeps the loop running. Removing the pending poll first means two
            // answers in flight leave only one poll pending.
            ThreadUtil.removeCallbackOnMain(poll);
            ThreadUtil.runOnMainThread(poll, INTERVAL_MILLIS);
            Map<String, Integer> unread = new HashMap<>();
            try {
                // A status other than 200 is turned into a JSONException. It then takes the same
                // path as a body that cannot be parsed: the failure is logged and the listener
                // hears nothing.
                if (response.code != 200) {
                    throw new JSONException("HTTP " + response.code);
                }
                JSONObject counts = new JSONObject(response.body).getJSONObject("data");
                for (Iterator<String> kinds = counts.keys(); kinds.hasNext(); ) {
                    String kind = kinds.next();
                    // Only the kinds with a count above 0 are kept. For example,
                    // {"data":{"a":2,"b":0}} gives {a=2}.
                    if (counts.getInt(kind) > 0) {
                        unread.put(kind, counts.getInt(kind));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("CSerLoopManager---unread count not read: " + e + " " + response.body);
                return;
            }
            // When every kind is 0, or "data" is an empty object, the listener hears
            // onUnreadMessageNull instead of an empty map.
            if (unread.isEmpty()) {
                listener.onUnreadMessageNull();
            } else {
                listener.onUnreadMessageUpdate(unread);
            }
        });
    }
}
