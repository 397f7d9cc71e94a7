/*
 * Stand-in: WeChat's OAuth web API (user info and token refresh) on loopback. It is not WeChat: users and
 * their tokens live in memory, and authorize() stands for a user who has authorised the app. The program
 * reaches it through WxConfig's URL settings.
 */
package com.jalveren.host;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves WeChat's user-info and token-refresh paths on a free loopback port, answering from
 * in-memory maps of profiles and tokens that authorize() fills.
 */
public class WeChatApiServer {

    private final HttpServer server;
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    private WeChatApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sns/userinfo", exchange -> answer(exchange, userInfo(query(exchange))));
        server.createContext("/sns/oauth2/refresh_token", exchange -> answer(exchange, refresh(query(exchange))));
        server.start();
    }

    public static WeChatApiServer start() throws IOException {
        return new WeChatApiServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A user authorises the app: returns its access token and refresh token. */
    public synchronized String[] authorize(String openid, String nickname, String unionid) {
        JSONObject profile = new JSONObject();
        profile.put("openid", openid);
        profile.put("nickname", nickname);
        profile.put("headimgurl", url("/head/" + openid));
        profile.put("unionid", unionid);
        profiles.put(openid, profile);
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, openid);
        return new String[]{newAccessToken(openid), refreshToken};
    }

    /** The user takes back the profile permission: the tokens stay good, the profile is refused. */
    public synchronized void withdrawProfile(String openid) {
        profiles.remove(openid);
    }

    private String newAccessToken(String openid) {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, openid);
        return accessToken;
    }

    private synchronized JSONObject userInfo(Map<String, String> query) {
        String openid = accessTokens.get(query.get("access_token"));
        if (openid == null || !openid.equals(query.get("openid"))) {
            return error(40001, "invalid access_token");
        }
        JSONObject profile = profiles.get(openid);
        return profile != null ? profile : error(48001, "api unauthorized");
    }

    private synchronized JSONObject refresh(Map<String, String> query) {
        String openid = refreshTokens.get(query.get("refresh_token"));
        // The appid that WeChat's refresh call requires is ignored here; only refresh_token and
        // grant_type are checked.
        if (openid == null || !"refresh_token".equals(query.get("grant_type"))) {
            return error(40030, "invalid refresh_token");
        }
        JSONObject tokens = new JSONObject();
        tokens.put("access_token", newAccessToken(openid));
        // Access tokens here never expire, unlike WeChat's, which stop working after the
        // expires_in seconds.
        tokens.put("expires_in", 7200);
        tokens.put("refresh_token", query.get("refresh_token"));
        tokens.put("openid", openid);
        tokens.put("scope", "snsapi_userinfo");
        return tokens;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject error = new JSONObject();
        error.put("errcode", code);
        error.put("errmsg", msg);
        return error;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        return PlatformServer.parseForm(exchange.getRequestURI().getRawQuery());
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        System.out.println("[wechat] " + exchange.getRequestURI().getPath() + " -> " + body.getIntValue("errcode"));
        PlatformServer.send(exchange, body.toJSONString());
    }
}
