/*
 * Stand-in backend (not the real service): one small HTTP server on 127.0.0.1 for every server the
 * SDK talks to, with in-memory state that answers from the requests it gets. Tests and the example
 * start it in-process with start(); main() runs it alone. The SDK finds it through server_url in
 * src/main/assets/branelin_sdk_config.json.
 */
package com.branelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int PORT = 18180;

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            this.body = body;
        }

        /** The body as a JSON object; an empty body is an empty object. */
        public JSONObject json() throws org.json.JSONException {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    public static class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, Object json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StandInServer running;
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** The analytics log intake, its time, and files to download. */
    public final LogRoutes logs = new LogRoutes();
    public final AttributionRoutes attribution = new AttributionRoutes();
    /** The interact ads' loading and fail pages. */
    public final InteractRoutes interact = new InteractRoutes();
    /** The ads' A/B settings and ad configuration. */
    public final AdRoutes ads = new AdRoutes();
    /** Accounts, sign-in and real names. */
    public final AccountRoutes accounts = new AccountRoutes();
    /** The customer-service page and the unread message counts. */
    public final CustomerRoutes customer = new CustomerRoutes();
    /** Items and prices, orders, purchases and linkage orders. */
    public final PurchaseRoutes purchases = new PurchaseRoutes();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        logs.register(this);
        attribution.register(this);
        interact.register(this);
        ads.register(this);
        accounts.register(this);
        customer.register(this);
        purchases.register(this);
        server.start();
    }

    /** Starts the stand-in once for this process, on the port that the SDK's config names. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(PORT);
        }
        return running;
    }

    /** A path ending in "/" answers every path below it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        for (String prefix = path; handler == null && prefix.lastIndexOf('/') >= 0; ) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            handler = routes.get(prefix + "/");
        }
        return handler;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Request request = new Request(exchange, body.toString(StandardCharsets.UTF_8));
            Handler handler = find(request.path);
            reply = handler == null
                    ? Reply.json(404, new JSONObject().put("code", 404).put("msg", "no such path: " + request.path))
                    : handler.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in backend on http://127.0.0.1:" + PORT);
    }
}
