/*
 * Stand-in backend, part of StandInServer: the ads' A/B settings (/ads/ab_setting) and the ad
 * configuration (/ads/v1/config, /ads/v2/config). The configuration, the extern settings and the
 * online params are data shipped with the stand-in (stubs/server/ad_config.json); the A/B group
 * comes from the player's puid, the rule from the group, the model from the path.
 */
package com.branelin.standin;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdRoutes {
    private final List<JSONObject> settingRequests = new ArrayList<>();
    private final List<String> configPaths = new ArrayList<>();

    private static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/ad_config.json")), "UTF-8"));
    }

    void register(StandInServer server) {
        server.route("/ads/ab_setting", request -> {
            JSONObject asked = request.json();
            synchronized (settingRequests) {
                settingRequests.add(asked);
            }
            String group = Math.floorMod(asked.optString("puid").hashCode(), 2) == 0 ? "A" : "B";
            JSONObject data = data();
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("group", group)
                    .put("ruleName", "rule_" + group).put("roadName", "road_" + asked.optString("key"))
                    .put("settings", data.getJSONObject("settings"))
                    .put("onlineParams", data.getJSONObject("onlineParams").put("ab_group", group)));
        });
        StandInServer.Handler config = request -> {
            synchronized (configPaths) {
                configPaths.add(request.path);
            }
            String model = request.path.split("/")[2];
            return StandInServer.Reply.json(data().getJSONObject("config").put("adModelName", "model_" + model)
                    .put("ruleName", request.query.getOrDefault("rule", "")));
        };
        server.route("/ads/v1/config", config);
        server.route("/ads/v2/config", config);
    }

    /** The settings requests received so far, oldest first. */
    public List<JSONObject> settingRequests() {
        synchronized (settingRequests) {
            return new ArrayList<>(settingRequests);
        }
    }

    /** The paths the configuration was asked at, oldest first. */
    public List<String> configPaths() {
        synchronized (configPaths) {
            return new ArrayList<>(configPaths);
        }
    }
}
