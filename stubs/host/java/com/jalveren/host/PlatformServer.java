/*
 * Stand-in: the platform server (base config, login, tracking) on loopback, for the start and the
 * tests. It is not the real server: accounts and tracked events live in memory, for as long as it runs.
 * The program finds it through the manifest settings JALVEREN_BASE_CONFIG_URL and JALVEREN_TRACKING_URL.
 */
package com.jalveren.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer {

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> weChatAccounts = new HashMap<>();
    private final List<Map<String, String>> tracked = Collections.synchronizedList(new ArrayList<>());
    private int nextUid = 10001;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the loopback port that the manifest setting names. */
    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The tracking forms received so far (device events and crash reports). */
    public List<Map<String, String>> tracked() {
        return tracked;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject answer;
        String service = String.valueOf(form.get("service"));
        switch (service) {
            case "tracking":
                tracked.add(form);
                answer = new JSONObject();
                answer.put("code", 0);
                break;
            case "baseConfig":
                JSONObject config = new JSONObject();
                config.put("gameId", "1");
                config.put("sourceId", form.get("sourceid"));
                config.put("serverTime", System.currentTimeMillis());
                answer = ok(config);
                break;
            case "login":
                answer = login(form);
                break;
            default:
                answer = error(404, "unknown service " + service);
        }
        System.out.println("[platform] " + service + " -> " + answer.getIntValue("code"));
        send(exchange, answer.toJSONString());
    }

    private synchronized JSONObject login(Map<String, String> form) throws IOException {
        String nickname = form.getOrDefault("nickname", "");
        String dataInfo = form.get("dataInfo");
        if (dataInfo != null && !dataInfo.isEmpty()) {
            // WeChat: the app sends the authorisation code; each code stands for one WeChat user.
            JSONObject info = JSON.parseObject(URLDecoder.decode(dataInfo, "UTF-8"));
            String code = info.getString("code");
            if (code == null || code.isEmpty()) {
                return error(3, "no WeChat code");
            }
            String name = weChatAccounts.get(code);
            if (name == null) {
                name = register("wx" + nextUid, UUID.randomUUID().toString(), nickname).getString("account");
                weChatAccounts.put(code, name);
            }
            return ok(accounts.get(name));
        }
        String name = form.get("account");
        String password = form.get("password");
        if (password == null || password.isEmpty()) {
            return error(1, "password required");
        }
        if (name == null || name.isEmpty()) {
            return ok(register("guest" + nextUid, password, nickname));
        }
        JSONObject account = accounts.get(name);
        if (account == null) {
            return ok(register(name, password, nickname));
        }
        if (!password.equals(account.getString("password"))) {
            return error(2, "wrong password");
        }
        return ok(account);
    }

    private JSONObject register(String name, String password, String nickname) {
        JSONObject account = new JSONObject();
        account.put("uid", String.valueOf(nextUid++));
        account.put("password", password);
        account.put("nickname", nickname);
        account.put("account", name);
        accounts.put(name, account);
        return account;
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
