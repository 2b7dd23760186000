/*
 * Sends requests to the backend over HttpURLConnection. resolve rewrites the URL against the
 * configured server, execute does the blocking exchange with HeaderManager's headers and an
 * optional JSON body, and request runs execute on ThreadUtil's single background thread and hands
 * the Response to the callback on the main thread. Because that executor runs one task at a time,
 * queued requests go out in submit order. I/O failures come back as a Response with code -1
 * instead of being thrown.
 */
package com.valderia.core.network;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the SDK's backend. The config's {@code server_url} gives the backend's address: a
 * path is sent there, and a full URL keeps its path and query with that scheme and host.
 */
public class HttpUtil {
    public static class Response {
        /** The HTTP status, or -1 when no answer came; the body then holds the exception. */
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public interface Callback {
        void onResponse(Response response);
    }

    public static String resolve(String url) {
        String server = SDKConfigManager.getInstance().getStringConfig("server_url", ApplicationContextHolder.get());
        // A blank server_url leaves the URL as given.
        if (StringUtil.isBlank(server)) {
            return url;
        }
        if (url.startsWith("/")) {
            return server + url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /** Sends at once on the calling thread; a null body sends none. */
    public static Response execute(String method, String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            // 10 s each to connect and to read; a timeout is an IOException and so becomes code
            // -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            // The headers are a copy taken once; entries with a null value are left out instead of
            // being set.
            for (Map.Entry<String, String> header : HeaderManager.getInstance().getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The output stream is closed before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // getInputStream throws for statuses from 400 up, so error bodies come from the error
            // stream, which may be null and then reads as empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The body is read before the finally block disconnects.
            return new Response(code, read(in));
        } catch (IOException e) {
            return new Response(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Sends on the background executor and answers on the main thread. */
    public static void request(final String method, final String url, final String body, final Callback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Response response = execute(method, url, body);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
