/*
 * Stand-in backend, part of StandInServer: domestic install attribution. An ad click posted for a
 * game is given to the next install of that game that asks; an install with no click is organic.
 * Each install keeps the attribution it was given first.
 */
package com.branelin.standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AttributionRoutes {
    private final Map<String, JSONObject> clicks = new HashMap<>();
    private final Map<String, String> installs = new HashMap<>();

    void register(StandInServer server) {
        server.route("/attribution/click", request -> {
            JSONObject click = request.json();
            synchronized (this) {
                clicks.put(click.optString("game_id"), click);
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        server.route("/attribution/install", request -> {
            JSONObject install = request.json();
            String puid = install.optString("puid");
            if (puid.isEmpty()) {
                return StandInServer.Reply.json(new JSONObject().put("code", 1).put("msg", "no puid"));
            }
            synchronized (this) {
                if (!installs.containsKey(puid)) {
                    JSONObject click = clicks.remove(install.optString("game_id"));
                    installs.put(puid, (click == null ? new JSONObject().put("channel", "organic") : click)
                            .put("puid", puid).put("install_time", System.currentTimeMillis()).toString());
                }
                return StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", installs.get(puid)));
            }
        });
    }
}
