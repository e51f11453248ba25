/*
 * Sends HTTP POSTs on a lazily created two-thread pool and hands the outcome to the listener on
 * the main thread through a Handler. Request builds a URL-encoded form body, and
 * RequestWithJSONObject serializes a JSON object. Both go through post, which first calls
 * OnCreate, so the pool and handler exist even if nothing called it at startup.
 */
package com.cydetix.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 简单的 HTTP POST：请求在后台线程发出，结果回到主线程。
 */
public class HttpRequester {
    private static ExecutorService executor;
    private static Handler mainHandler;

    /**
     * 启动时准备线程池和主线程 Handler（闪屏 onCreate 调用；直接打开主界面时第一次请求时准备）。
     */
    public static synchronized void OnCreate() {
        // The lock plus the null check means repeated calls, including one per post, create the
        // pool and handler only once and together.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 表单 POST（application/x-www-form-urlencoded）。
     */
    public static void Request(String url, Map<String, String> params, HttpRequesterListener listener) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every pair except the first, in map iteration order; for
                // example, {a=1, b=x y} gives a=1&b=x+y.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            Debug.Exception(e);
        }
        post(url, "application/x-www-form-urlencoded", body.toString(), listener);
    }

    /**
     * JSON POST（application/json）。
     */
    public static void RequestWithJSONObject(String url, JSONObject params, HttpRequesterListener listener) {
        post(url, "application/json; charset=utf-8", params.toString(), listener);
    }

    private static void post(String url, String contentType, String body, HttpRequesterListener listener) {
        OnCreate();
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Codes of 400 and above read the error stream, which can be null; in that case
                // the result is an empty string.
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                    in.close();
                }
                String result = buf.toString("UTF-8");
                // Only 2xx counts as success. Any other code, for example 404 with body "nope",
                // reaches onFailed as "HTTP 404 nope".
                if (code >= 200 && code < 300) {
                    mainHandler.post(() -> listener.onSucceed(result));
                } else {
                    mainHandler.post(() -> listener.onFailed("HTTP " + code + " " + result));
                }
            } catch (Exception e) {
                // Malformed URLs, timeouts and I/O errors end here and are reported on the main
                // thread as the exception's toString.
                mainHandler.post(() -> listener.onFailed(e.toString()));
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }
}
