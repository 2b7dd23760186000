/*
 * Stand-in backend, part of StandInServer: the items on sale and their prices (put in memory by the
 * caller that starts it), orders, the verification of the store's purchases, the player's purchases
 * and their consumption, and linkage orders paid on a page. A linkage order is paid only when the
 * caller calls payLinkage (tests); the page takes no payment.
 */
package com.branelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PurchaseRoutes {
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final Map<String, String> linkageItems = new LinkedHashMap<>();
    private final Map<String, JSONObject> linkageOrders = new LinkedHashMap<>();

    private static StandInServer.Reply error(int code, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", code).put("msg", msg));
    }

    void register(StandInServer server) {
        server.route("/purchase/items", request -> {
            JSONArray ids = request.json().getJSONArray("item_ids");
            JSONArray found = new JSONArray();
            synchronized (this) {
                for (int i = 0; i < ids.length(); i++) {
                    if (items.containsKey(ids.getString(i))) {
                        found.put(items.get(ids.getString(i)));
                    }
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("items", found));
        });
        server.route("/purchase/order", request -> {
            JSONObject body = request.json();
            synchronized (this) {
                JSONObject item = items.get(body.optString("item_id"));
                if (item == null) {
                    return error(2001, "unknown item " + body.optString("item_id"));
                }
                if (!item.getString("price").equals(body.optString("price")) || !item.getString("currency").equals(body.optString("currency"))) {
                    return error(2002, "the item costs " + item.getString("price") + " " + item.getString("currency"));
                }
                String orderId = "order-" + (orders.size() + 1);
                orders.put(orderId, new JSONObject().put("order_id", orderId).put("item_id", item.getString("item_id"))
                        .put("puid", body.optString("puid")).put("pay_type", body.optString("pay_type")));
                return StandInServer.Reply.json(new JSONObject().put("code", 0).put("order_id", orderId).put("type", item.getString("type")));
            }
        });
        server.route("/purchase/verify", request -> {
            JSONObject body = request.json();
            JSONObject purchase = new JSONObject(body.getString("purchase"));
            synchronized (this) {
                JSONObject order = orders.get(purchase.optString("obfuscatedAccountId"));
                if (order == null || !order.getString("item_id").equals(purchase.optString("productId"))
                        || !order.getString("puid").equals(body.optString("puid"))) {
                    return error(2003, "no order for this purchase");
                }
                if (purchase.optInt("purchaseState") != 1) {
                    return error(2004, "not paid");
                }
                String token = purchase.getString("purchaseToken");
                if (!purchases.containsKey(token)) {
                    keep(token, order, body.optString("pay_type"));
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        server.route("/purchase/query", request -> {
            JSONObject body = request.json();
            String kind = body.optString("kind");
            JSONArray found = new JSONArray();
            synchronized (this) {
                for (JSONObject purchase : purchases.values()) {
                    boolean subs = "subs".equals(purchase.getString("type"));
                    if (purchase.getString("puid").equals(body.optString("puid")) && purchase.getString("pay_type").equals(body.optString("pay_type"))
                            && ("subs".equals(kind) ? subs : !subs && ("all".equals(kind) || !purchase.getBoolean("consumed")))) {
                        found.put(purchase);
                    }
                }
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("items", found));
        });
        server.route("/purchase/consume", request -> {
            JSONObject body = request.json();
            synchronized (this) {
                JSONObject purchase = purchases.get(body.optString("token"));
                if (purchase == null || !purchase.getString("puid").equals(body.optString("puid")) || "subs".equals(purchase.getString("type"))) {
                    return error(2005, "no such purchase to consume");
                }
                purchase.put("consumed", true);
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0));
        });
        server.route("/purchase/linkage", request -> {
            JSONObject body = request.json();
            String linkageId = body.optString("linkage_id");
            synchronized (this) {
                if (!linkageItems.containsKey(linkageId)) {
                    return error(2006, "unknown linkage " + linkageId);
                }
                linkageOrders.put(linkageId, new JSONObject().put("order_id", "linkage-" + linkageId).put("item_id", linkageItems.get(linkageId))
                        .put("puid", body.optString("puid")).put("pay_type", body.optString("pay_type")));
            }
            return StandInServer.Reply.json(new JSONObject().put("code", 0).put("pay_url", "/purchase/linkage/page/" + linkageId));
        });
        server.route("/purchase/linkage/page/", request -> StandInServer.Reply.html("<html><body><p>Linkage offer "
                + request.path.substring("/purchase/linkage/page/".length()) + ": waiting for payment.</p></body></html>"));
    }

    private void keep(String token, JSONObject order, String payType) throws Exception {
        purchases.put(token, new JSONObject().put("token", token).put("order_id", order.getString("order_id"))
                .put("item_id", order.getString("item_id")).put("type", items.get(order.getString("item_id")).getString("type"))
                .put("puid", order.getString("puid")).put("pay_type", payType).put("consumed", false));
    }

    /** An item on sale; price a whole amount in the currency's own unit (as the SDK reads it); type "inapp" or "subs". */
    public synchronized void putItem(String itemId, String displayName, int price, String currency, String type) throws Exception {
        items.put(itemId, new JSONObject().put("item_id", itemId).put("display_name", displayName)
                .put("price", String.valueOf(price)).put("currency", currency).put("type", type));
    }

    /** A linkage offer and the item (already put) it sells. */
    public synchronized void putLinkage(String linkageId, String itemId) {
        linkageItems.put(linkageId, itemId);
    }

    /** Pays the linkage order the SDK opened: its item becomes the player's purchase, still to deliver. */
    public synchronized void payLinkage(String linkageId) throws Exception {
        JSONObject order = linkageOrders.remove(linkageId);
        keep("linkage-" + UUID.randomUUID(), order, order.getString("pay_type"));
    }
}
