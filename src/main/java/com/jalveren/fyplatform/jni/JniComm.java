package com.jalveren.fyplatform.jni;

/**
 * 引擎（native）入口：Java 把结果交给游戏脚本
 */
public class JniComm {

    /**
     * 异步回应脚本调用的方法 method
     */
    public static native void callNativeMethodAyscResp(String method, String json);

    /**
     * 脚本 HTTP 请求的结果，action 为请求时的标志
     */
    public static native void httpRespNative(String action, String json);
}
