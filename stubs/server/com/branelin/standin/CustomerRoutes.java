/*
 * Stand-in backend, part of StandInServer (not the real service): the customer-service page, which
 * talks to the SDK through its "customer" bridge, and the unread message counts per player (puid):
 * an agent's reply adds one of its kind, the page's read clears them.
 */
package com.branelin.standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerRoutes {
    static final String PAGE = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Customer service</title></head><body>\n"
            + "<h3>Customer service</h3><pre id=\"info\"></pre>\n"
            + "<p><input type=\"file\" accept=\"image/*\"></p>\n"
            + "<button onclick=\"customer.sendClientMessage('deleteAccount','1')\">Delete my account</button>\n"
            + "<button onclick=\"customer.closeView()\">Close</button>\n"
            + "<script>\n"
            + "function sendSDKInfo(info) {\n"
            + "  document.getElementById('info').textContent = JSON.stringify(info, null, 1);\n"
            + "  fetch('/customer/read', {method: 'POST', body: JSON.stringify({puid: info.puid})});\n"
            + "  customer.logCustomEvents('customer_page_open', JSON.stringify({transit_page_type: info.transit_page_type || ''}));\n"
            + "}\n"
            + "function sendClientMessage(event, result) {\n"
            + "  if (event == 'deleteAccount' && JSON.parse(result).success == 'true') customer.sendClientMessage('backToSignIn', '2');\n"
            + "  else if (event == 'deleteAccount') alert('The account was not deleted.');\n"
            + "}\n"
            + "customer.getSDKInfo();\n"
            + "</script></body></html>\n";
    private final Map<String, Map<String, Integer>> unread = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        server.route("/customer/index.html", request -> StandInServer.Reply.html(PAGE));
        server.route("/customer/unread", request -> {
            String puid = request.query.get("puid");
            if (puid == null) {
                return StandInServer.Reply.json(400, new JSONObject().put("code", 400).put("msg", "no puid"));
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", new JSONObject(unread.getOrDefault(puid, Map.of()))));
        });
        server.route("/customer/reply", request -> {
            JSONObject reply = request.json();
            unread.computeIfAbsent(reply.getString("puid"), p -> new ConcurrentHashMap<>()).merge(reply.optString("kind", "message"), 1, Integer::sum);
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        server.route("/customer/read", request -> {
            unread.remove(request.json().getString("puid"));
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
    }
}
