/*
 * Runs HTTP GET or POST requests described in JSON by script code and hands each outcome back to
 * native code. getMethod and postMethod read the URL, optional body and timeout, then call
 * httpRequest, which does the request on the calling thread, parses the body as JSON and queues an
 * FYHttpResult for JniComm.httpRespNative on the GL thread. The nested trust manager and hostname
 * verifier delegate every check to the platform defaults.
 */
package com.jalveren.platform.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jni.JniComm;
import com.jalveren.platform.activity.FYActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FYHttpManager {


    /**
     * JS请求get
     */
    public static void getMethod(final String callbackUrl, final String data) {
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            // A missing "timeout" defaults to 5 seconds; if data fails to parse, httpRequest is
            // never reached and no callback is sent, while a missing url fails inside httpRequest
            // and still produces a callback with no response.
            String url = jsonObject.getString("url");
            Integer timeOut = jsonObject.getInteger("timeout");
            httpRequest(callbackUrl, url, null, timeOut != null ? timeOut : 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JS请求post
     */
    public static void postMethod(final String callbackUrl, final String data) {
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            String url = jsonObject.getString("url");
            // Any present "params" string, even an empty one, makes httpRequest send a POST with
            // it as the raw body.
            String params = jsonObject.getString("params");
            Integer timeOut = jsonObject.getInteger("timeout");
            httpRequest(callbackUrl, url, params, timeOut != null ? timeOut : 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * http请求；失败时（错误状态、超时、非 JSON 回复）也回调，response 为空
     *
     * @param action 标志位
     */
    private static void httpRequest(final String action, final String interfaceUrl, final String params, int timeOut) {
        // The callback key is stored as both action and tag so the native side can match the reply
        // to its request.
        final FYHttpResult result = new FYHttpResult();
        result.setAction(action);
        result.setTag(action);
        HttpURLConnection conn = null;
        try {
            if (interfaceUrl.startsWith("https")) {
                conn = (HttpsURLConnection) new URL(interfaceUrl).openConnection();
            } else {
                conn = (HttpURLConnection) new URL(interfaceUrl).openConnection();
            }

            // The timeout is in seconds and is applied separately to connecting and to reading;
            // e.g. 5 becomes 5000 ms for each.
            int time = timeOut * 1000;
            conn.setConnectTimeout(time);//(连接超时)
            conn.setReadTimeout(time);//(响应超时)
            // Null params selects GET; any other value selects POST, and doOutput must be set
            // before getOutputStream can be used.
            if (params == null) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // The body is written with the platform default charset, and the writer is flushed
                // and closed before the response is read.
                PrintWriter writer = new PrintWriter(conn.getOutputStream());
                if (params != null) {
                    writer.write(params);
                }
                writer.flush();
                writer.close();
            }
            conn.connect();

            // Lines are joined without separators before parsing; a body that is not a JSON object
            // leaves the response unset or null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            result.setResponse(JSON.parseObject(sb.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The reply is queued after the request finishes either way, and result is final so the
        // Runnable can capture it; FYActivity.getThiz() must be non-null at this point.
        FYActivity.getThiz().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JniComm.httpRespNative(action, JSON.toJSONString(result));
            }
        });
    }

    /*请求https证书校验（系统默认证书库）*/
    public static class MyTrustManager implements X509TrustManager {
        private X509TrustManager defaultTrustManager;

        /**
         * Lazily takes the first X509TrustManager from a factory initialized with a null KeyStore,
         * which loads the system default trust store; synchronized so concurrent checks set it up
         * once, and setup failures surface as CertificateException.
         */
        private synchronized X509TrustManager getDefaultTrustManager() throws CertificateException {
            if (defaultTrustManager == null) {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager tm : factory.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            defaultTrustManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                if (defaultTrustManager == null) {
                    throw new CertificateException("No default X509TrustManager");
                }
            }
            return defaultTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            getDefaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            getDefaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return getDefaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // getAcceptedIssuers cannot throw a checked exception, so a failed setup returns
                // an empty array instead.
                return new X509Certificate[0];
            }
        }
    }


    // 重写主机监测类
    public static class MyHostnameVerifier implements HostnameVerifier {

        /**
         * Captured once at class load; verify passes straight through, so results match the
         * default verifier.
         */
        private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return DEFAULT_VERIFIER.verify(hostname, session);
        }
    }


}
