/*
 * Lets the game script call SDK methods by name. Each name is resolved by reflection on
 * JalverenSDK and invoked on one shared JalverenSDKImpl, with the current Cocos2dx activity as the
 * first argument. SDK results are serialized to JSON and handed to native code on the GL thread,
 * under the method name the script used. baseConfigAPI posts a form, caches a parsed reply in
 * AppManager and reports code 0 or 1.
 */
package com.jalveren.fyplatform.jsb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.fyplatform.jni.JniComm;
import com.jalveren.platform.JalverenSDK;
import com.jalveren.platform.config.UrlConfig;
import com.jalveren.platform.model.ResultBase;
import com.jalveren.platform.sdk.AppManager;
import com.jalveren.platform.sdk.FYSDK;
import com.jalveren.platform.util.HttpUtil;
import com.jalveren.platform.util.PkgUtils;
import com.jalveren.platform.util.Utils;
import com.selletia.sdk.impl.JalverenSDKImpl;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 脚本与 SDK 的桥：脚本按名字调用 SDK 方法，结果经 callJs 回到脚本
 */
public class JavascriptJavaBridge {

    private static final String TAG = "pu_JavascriptJavaBridge";

    private static JalverenSDK sdk;

    /**
     * Created on first use and shared by every call; synchronized so that concurrent first calls
     * build only one instance.
     */
    private static synchronized JalverenSDK getSDK() {
        if (sdk == null) {
            sdk = new JalverenSDKImpl();
        }
        return sdk;
    }

    /**
     * 脚本调用 SDK 方法（initSDK、login、pay、sublogin、logout、exit）
     */
    public static void invokeSDKMethod(final String method, String jsonStr) {
        // The callback captures method, so the result goes back under the name the script called,
        // e.g. a login result returns through callJs("login", ...).
        FYSDK.Callback callback = new FYSDK.Callback() {
            @Override
            public void onResult(ResultBase result) {
                callJs(method, buildResult(result));
            }
        };
        // The SDK must declare a public method taking exactly (Activity, String, Callback). If no
        // such method exists, invoke only logs the failure and the script never gets a reply.
        invoke(method, new Class[]{Activity.class, String.class, FYSDK.Callback.class},
                Cocos2dxHelper.getActivity(), jsonStr, callback);
    }

    /**
     * 生命周期回调转给 SDK
     */
    public static void invokeSDKLifeMethod(String name, String jsonStr) {
        invoke(name, new Class[]{Activity.class, String.class}, Cocos2dxHelper.getActivity(), jsonStr);
    }

    public static void invokeSDKLifeMethod(String name, String jsonStr, Intent intent) {
        invoke(name, new Class[]{Activity.class, String.class, Intent.class}, Cocos2dxHelper.getActivity(), jsonStr, intent);
    }

    public static void invokeSDKLifeMethod(String name, int requestCode, String[] permissions, int[] grantResults) {
        invoke(name, new Class[]{Activity.class, int.class, String[].class, int[].class},
                Cocos2dxHelper.getActivity(), requestCode, permissions, grantResults);
    }

    /**
     * getMethod matches parameter types exactly, so int.class and String[].class must equal the
     * declared signature. Lookup failures and exceptions thrown inside the SDK method are logged
     * and swallowed.
     */
    private static void invoke(String name, Class[] types, Object... args) {
        try {
            Method method = JalverenSDK.class.getMethod(name, types);
            method.invoke(getSDK(), args);
        } catch (Exception e) {
            Log.e(TAG, "invoke " + name + " failed: " + e);
        }
    }

    /**
     * 请求基础配置：成功为 0 和服务器的 JSON（同时存入 AppManager），失败为 1 和 errorMsg
     */
    public static void baseConfigAPI(Activity activity, final FYSDK.Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "baseConfig");
        params.put("sourceid", String.valueOf(PkgUtils.getAppMetaDataInt(activity, "JALVEREN_CHANNEL_SRC_KEY")));
        params.put("jalverenAppId", Utils.getMetaData(activity, "JALVEREN_PHONEUAPPID_KEY"));
        params.put("version", PkgUtils.getAppVersionName(activity));
        // This callback runs on the main thread. Code 0 means HTTP 200 and msg holds the body; any
        // other code leaves an error text in msg.
        HttpUtil.post(UrlConfig.getBaseConfigUrl(activity), params, new HttpUtil.Callback() {
            @Override
            public void onResult(int code, String msg) {
                JSONObject config = null;
                if (code == 0) {
                    try {
                        // A body that fails to parse counts as a failure, and the exception text
                        // becomes errorMsg.
                        config = JSON.parseObject(msg);
                    } catch (Exception e) {
                        msg = e.toString();
                    }
                }
                // Only a parsed object is cached. For example, HTTP 500 gives msg "HTTP 500", and
                // the callback receives code 1 with {"errorMsg":"HTTP 500"}.
                if (config != null) {
                    AppManager.getApp().set("baseConfig", config);
                    callback.onResult(new ResultBase(0, config));
                } else {
                    Log.w(TAG, "baseConfig failed: " + msg);
                    JSONObject error = new JSONObject();
                    error.put("errorMsg", msg);
                    callback.onResult(new ResultBase(1, error));
                }
            }
        });
    }

    /**
     * 在 GL 线程把结果交给脚本
     */
    public static void callJs(final String name, final String result) {
        ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // callJs casts the current activity to Cocos2dxActivity and defers the native call
                // to the GL thread instead of making it on the caller's thread.
                JniComm.callNativeMethodAyscResp(name, result);
            }
        });
    }

    /**
     * 结果的 JSON 文本：{"code":…,"msg":{…}}
     */
    public static String buildResult(ResultBase result) {
        // fastjson serializes through the getters, e.g. {"code":1,"msg":{"errorMsg":"HTTP 500"}}.
        return JSON.toJSONString(result);
    }
}
