/*
 * Sends GET or POST requests on a new thread for each call and reports through HttpReq.Callback in
 * this order: onStart, then onSuccess or onFail, then onFinish. When callbackOnMainThread is true,
 * every step is posted to the main looper. Otherwise onStart runs on the caller's thread and the
 * rest on the worker thread.
 */
package com.jalveren.platform.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * GET（参数拼在 URL 上）与 POST（参数作为请求头）请求，在子线程发出
 */
public class HttpReqWrapper {

    private static HttpReqWrapper instance;

    public static synchronized HttpReqWrapper getInstance() {
        if (instance == null) {
            instance = new HttpReqWrapper();
        }
        return instance;
    }

    public void httpGetRequest(Context context, String url, Map<String, String> params, HttpReq.Callback callback,
                               boolean callbackOnMainThread) {
        if (params != null && !params.isEmpty()) {
            // Joins with & when the URL already has a query, e.g. path?a=1 with {b: 2} becomes
            // path?a=1&b=2.
            url += (url.contains("?") ? "&" : "?") + HttpUtil.encodeForm(params);
        }
        request("GET", url, null, callback, callbackOnMainThread);
    }

    public void httpPostRequest(Context context, String url, Map<String, String> headers, HttpReq.Callback callback,
                                boolean callbackOnMainThread) {
        // The map is sent as request headers. send receives a null form, so no body is written.
        request("POST", url, headers, callback, callbackOnMainThread);
    }

    private void request(final String method, final String url, final Map<String, String> headers,
                         final HttpReq.Callback callback, boolean callbackOnMainThread) {
        final Handler handler = callbackOnMainThread ? new Handler(Looper.getMainLooper()) : null;
        deliver(handler, new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpUtil.Response response = HttpUtil.send(method, url, headers, null);
                deliver(handler, new Runnable() {
                    @Override
                    public void run() {
                        // Only HTTP 200 counts as success. Other statuses give onFail with the
                        // status and the text "HTTP <code>"; connection errors give -1 with the
                        // exception text.
                        if (response.code == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(response.body);
                        } else {
                            callback.onFail(response.code, response.body);
                        }
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private static void deliver(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
