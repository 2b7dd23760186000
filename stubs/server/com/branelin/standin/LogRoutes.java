/*
 * Stand-in backend, part of StandInServer: the analytics log intake (post and time) and files to
 * download, put in memory by the caller that starts it.
 */
package com.branelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogRoutes {
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        server.route("/clientlog/light_client_log", request -> {
            JSONArray posted = request.json().getJSONArray("events");
            synchronized (events) {
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject event = posted.getJSONObject(i);
                    event.put("puid", request.json().optString("puid"));
                    events.add(event);
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        server.route("/time", request -> StandInServer.Reply.json(new JSONObject().put("time", System.currentTimeMillis())));
        server.route("/files/", request -> {
            String name = request.path.substring("/files/".length());
            byte[] file = files.get(name);
            return file == null
                    ? StandInServer.Reply.json(404, new JSONObject().put("msg", "no file " + name))
                    : new StandInServer.Reply(200, "application/octet-stream", file);
        });
    }

    /** The events received so far, oldest first, each with the puid it was posted for. */
    public List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The names of the events received so far, oldest first. */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) {
            names.add(event.optString("event"));
        }
        return names;
    }

    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public void clear() {
        synchronized (events) {
            events.clear();
        }
    }
}
