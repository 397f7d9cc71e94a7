/*
 * Performs blocking HTTP requests through HttpURLConnection with 10-second connect and read
 * timeouts. post runs send on a new thread with the form as a URL-encoded UTF-8 body, then hands
 * the outcome to the main thread, mapping HTTP 200 to code 0. encodeForm builds query or body
 * text, readAll collects the response, and HttpReqWrapper reuses send and encodeForm.
 */
package com.jalveren.platform.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST：请求在子线程发出，结果回到主线程
 */
public class HttpUtil {

    private static final int TIMEOUT_MS = 10 * 1000;

    public interface Callback {
        /**
         * @param code 0 成功，msg 为响应内容；否则 msg 为错误信息
         */
        void onResult(int code, String msg);
    }

    public static void post(final String url, final Map<String, String> form, final Callback callback) {
        // The Handler is bound to the main looper, so the callback reaches the main thread
        // whichever thread calls post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = send("POST", url, null, form);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Other statuses pass through as the code, and a connection failure gives
                        // -1. For example, HTTP 404 yields onResult(404, "HTTP 404").
                        callback.onResult(response.code == HttpURLConnection.HTTP_OK ? 0 : response.code, response.body);
                    }
                });
            }
        }).start();
    }

    static final class Response {
        final int code;
        final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * 发出一个请求：HTTP 200 时 body 为响应内容，其他状态码时为 "HTTP 状态码"，失败时 code 为 -1、body 为错误信息
     */
    static Response send(String method, String url, Map<String, String> headers, Map<String, String> form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            // Headers are set before any body is written, because the connection sends them once
            // output starts.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encodeForm(form).getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            // Only a 200 response body is read. For any other status the body becomes "HTTP " plus
            // the code.
            return new Response(code, code == HttpURLConnection.HTTP_OK ? readAll(conn.getInputStream()) : "HTTP " + code);
        } catch (Exception e) {
            return new Response(-1, e.toString());
        } finally {
            // disconnect runs on every path, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String encodeForm(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty string. For example, {a: "x y", b: null}
                // encodes to a=x+y&b=, in map iteration order.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // UTF-8 is always there
        }
        return sb.toString();
    }

    static String readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // All bytes are gathered before a single UTF-8 decode, so characters split across
            // chunks survive.
            while ((length = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        }
    }
}
