/*
 * Stand-in for the SDK's game server (not the real server; a game's server is not rebuilt here).
 * A small HTTP server on 127.0.0.1 answering, from each request, the endpoints the app calls.
 * Every request is kept in `requests` and printed as one line to System.out.
 *
 * Rules it keeps in memory:
 * - /rest/v3/* requests must carry a "signature" made by the project's Crypto.MakeSignature2 over
 *   the other params; answers are BaseResponse envelopes (messageCode 10000 on success) whose data
 *   fields carry a "signature" made the same way.
 * - entry: one guest ("Visitor") per device id dv_id, with "new" 1 only on its first entry; the
 *   notice is empty unless setNotice is called.
 * - switch: an email with "@" and a password of 6 or more characters signs in; the first sign-in
 *   of an email registers it with that password, later ones must give the same password.
 * - reset: known emails only. bind/phone/send/code (a signed-in user's token) prints the 6-digit
 *   code it "sent"; bind/phone must give that code with the same token.
 * - pay/notify/GooglePlay: "ok" when the purchase JSON is readable and has an orderId.
 * - /client/log and /client/crash check the "sign" (md5 of app<blz>time<blz>device).
 * - app/setting: Base64 of {"show_message":false,"upload_host":...}.
 * - pages (hub, user centre, customer service, fan page, pay, setting) are plain HTML.
 */
package com.dropbox.mfsdk.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydetix.utils.ToolKits;
import com.dropbox.mfsdk.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SdkServer {

    public record Req(String path, Map<String, String> params) {}

    /** Every request, oldest first. */
    public final List<Req> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer http;
    private final Map<String, JSONObject> guests = new ConcurrentHashMap<>();   // dv_id -> user
    private final Map<String, String> passwords = new ConcurrentHashMap<>();    // email -> password
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();    // email -> user
    private final Random random = new Random();
    private final Map<String, String> codes = new ConcurrentHashMap<>();     // token -> code sent
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private volatile String[] notice = {"", "", "off"};

    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public SdkServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The entry's notice; content that is not empty makes the app show the update dialog. */
    public void setNotice(String content, String href, String force) {
        notice = new String[]{content, href, force};
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        form(ex.getRequestURI().getRawQuery(), p);
        if (body.startsWith("{")) {
            JSON.parseObject(body).forEach((k, v) -> p.put(k, String.valueOf(v)));
        } else {
            form(body, p);
        }
        requests.add(new Req(path, p));
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + p);
        String answer;
        try {
            answer = answer(path, p);
        } catch (Exception e) {
            answer = fail(500, String.valueOf(e));
        }
        if (answer == null) {
            reply(ex, 404, "text/plain", "not found");
        } else {
            reply(ex, 200, answer.startsWith("<") ? "text/html" : answer.startsWith("{") ? "application/json" : "text/plain", answer);
        }
    }

    private String answer(String path, Map<String, String> p) {
        if (path.startsWith("/rest/v3/")) {
            Map<String, Object> signed = new HashMap<>(p);
            String signature = (String) signed.remove("signature");
            if (signature == null || !signature.equals(Crypto.MakeSignature2(signed))) {
                return fail(-11, "signature error");
            }
        }
        switch (path) {
            case "/rest/v3/entry":
                return entry(p);
            case "/rest/v3/country":
                return ok("", signed(new JSONObject().fluentPut("country_code", "US").fluentPut("country_name", "United States")));
            case "/rest/v3/switch":
                return signIn(p.get("email"), p.get("password"));
            case "/rest/v3/reset": {
                String email = p.get("email");
                if (!passwords.containsKey(email)) return fail(20002, "No account for " + email);
                System.out.println("[server] password reset mail sent to " + email);
                return ok("Mail sent", "ok");
            }
            case "/rest/v3/bind/phone/send/code": {
                if (!tokens.contains(p.get("token"))) return fail(20004, "Not signed in");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("token"), code);
                System.out.println("[server] code " + code + " sent to +" + p.get("area_code") + " " + p.get("phone"));
                return ok("Code sent", null);
            }
            case "/rest/v3/bind/phone":
                if (!p.get("code").equals(codes.get(p.get("token")))) return fail(20003, "Wrong verification code");
                codes.remove(p.get("token"));
                return ok("Phone bound", null);
            case "/rest/v3/pay/notify/GooglePlay": {
                JSONObject purchase = JSON.parseObject(p.get("purchase_data"));
                return purchase != null && purchase.getString("orderId") != null ? ok("", "ok") : fail(21001, "Unreadable purchase");
            }
            case "/rest/v3/log/android":
                return ok("Logged", null);
            case "/client/log":
            case "/client/crash": {
                if (!ToolKits.GetMd5(p.get("app") + "<blz>" + p.get("time") + "<blz>" + p.get("device")).equals(p.get("sign"))) {
                    return "sign error";
                }
                JSON.parseArray(p.getOrDefault("list", "[]")).forEach(r -> System.out.println("[server] client log: " + r));
                if (p.containsKey("log")) {
                    System.out.println("[server] crash log: " + new String(Base64.getDecoder().decode(p.get("log")), StandardCharsets.UTF_8));
                }
                return "ok";
            }
            case "/app/setting":
                return Base64.getEncoder().encodeToString(new JSONObject().fluentPut("show_message", false)
                        .fluentPut("upload_host", url() + "/api/upfile").toJSONString().getBytes(StandardCharsets.UTF_8));
            case "/rest/v2/pay":
                return page("Pay centre", p, "<button onclick=\"Morefun.onCallGooglePay('" + esc(p.get("ext_info")) + "')\">Google Play</button>"
                        + "<button onclick=\"Morefun.onPayError('')\">Cancel</button>");
            case "/page/hub":
                return page("Game hub", p, "");
            case "/page/user":
                return page("User centre", p, "");
            case "/page/customer":
                return page("Customer service", p, "");
            case "/page/fans":
                return page("Fan page", p, "");
            case "/setting":
                return page("App setting", p, "");
            default:
                return null;
        }
    }

    private String entry(Map<String, String> p) {
        String dv = p.get("dv_id");
        boolean isNew = !guests.containsKey(dv);
        JSONObject user = guests.computeIfAbsent(dv, k -> newUser("guest_" + (guests.size() + 1), "Visitor"));
        JSONObject config = new JSONObject().fluentPut("app_id", p.get("app_id")).fluentPut("theme", "")
                .fluentPut("gamehub_url", url() + "/page/hub").fluentPut("user_center", url() + "/page/user")
                .fluentPut("customer", url() + "/page/customer").fluentPut("facebook_page", url() + "/page/fans")
                .fluentPut("cs_ctrl", "0").fluentPut("assess_ctrl", "0").fluentPut("with_messenger", "0")
                .fluentPut("dr_limit", "20").fluentPut("sandbox_version", "");
        String[] n = notice;
        JSONObject data = new JSONObject().fluentPut("config", config)
                .fluentPut("notice", new JSONObject().fluentPut("content", n[0]).fluentPut("href", n[1])
                        .fluentPut("force", n[2]).fluentPut("show", n[0].isEmpty() ? 0 : 1))
                .fluentPut("user", ((JSONObject) user.clone()).fluentPut("new", isNew ? 1 : 0));
        return ok("", data);
    }

    private String signIn(String email, String password) {
        if (email == null || !email.contains("@") || password == null || password.length() < 6) {
            return fail(20001, "Wrong email or password");
        }
        String known = passwords.putIfAbsent(email, password);
        if (known != null && !known.equals(password)) return fail(20001, "Wrong email or password");
        JSONObject user = users.computeIfAbsent(email, k -> newUser(email, "MBean"));
        return ok("", signed(((JSONObject) user.clone()).fluentPut("new", known == null ? 1 : 0)));
    }

    private JSONObject newUser(String name, String type) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return new JSONObject().fluentPut("uuid", String.valueOf(100000 + random.nextInt(900000)))
                .fluentPut("token", token)
                .fluentPut("username", name).fluentPut("user_type", type);
    }

    /** Adds the signature the app checks: Crypto over the fields as the app will parse them. */
    private static JSONObject signed(JSONObject data) {
        JSONObject copy = JSON.parseObject(data.toJSONString());
        copy.remove("signature");
        return data.fluentPut("signature", Crypto.MakeSignature2(copy));
    }

    private static String ok(String message, Object data) {
        return envelope("success", 10000, message, data);
    }

    private static String fail(int messageCode, String message) {
        return envelope("fail", messageCode, message, null);
    }

    private static String envelope(String status, int messageCode, String message, Object data) {
        return new JSONObject().fluentPut("status", status).fluentPut("messageCode", messageCode)
                .fluentPut("message", message).fluentPut("serverVersion", "3")
                .fluentPut("serverTime", System.currentTimeMillis() / 1000).fluentPut("data", data).toJSONString();
    }

    private static String page(String title, Map<String, String> p, String extra) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + esc(p.toString())
                + "</p>" + extra + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
