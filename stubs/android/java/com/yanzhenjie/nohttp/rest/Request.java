// Replacement for NoHttp's Request (not served by any registry): url, method and form parameters,
// sent by RequestQueue as a form POST body or as the GET query.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object sign;
    volatile boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public Request<T> add(Map<String, ?> map) {
        for (Map.Entry<String, ?> e : map.entrySet()) {
            params.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return this;
    }

    /** The sign RequestQueue.cancelBySign matches. */
    public void setCancelSign(Object sign) {
        this.sign = sign;
    }

    Object getCancelSign() {
        return sign;
    }

    /** Sends the request; true with the body for a 2xx answer, false with the error body otherwise. */
    boolean send(String[] body) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String target = url;
        if (method == RequestMethod.GET && form.length() > 0) {
            target += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method.name());
            if (method == RequestMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Only a 2xx status counts as success here, and any other answer is read from the
            // error stream; NoHttp's own Response counts as a success whenever no exception
            // occurred, so there a 404 or 500 answer reaches onSucceed.
            boolean ok = code >= 200 && code < 300;
            body[0] = read(ok ? conn.getInputStream() : conn.getErrorStream());
            return ok;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return null;
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toString("UTF-8");
        }
    }
}
