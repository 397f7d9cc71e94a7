package com.jalveren.platform.util;

/**
 * HttpReqWrapper 的请求回调
 */
public class HttpReq {

    public interface Callback {
        void onStart();

        void onSuccess(String data);

        /**
         * @param code HTTP 状态码，连接失败为 -1
         */
        void onFail(int code, String msg);

        void onFinish();
    }
}
