/*
 * Abstract base for a platform SDK adapter. Six abstract operations (init, login, pay, sublogin,
 * logout, exit) each take the calling Activity, an argument string and an FYSDK.Callback that
 * receives the result. The lifecycle hooks have empty bodies, so a subclass overrides only the
 * ones it needs.
 */
package com.jalveren.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.jalveren.platform.sdk.FYSDK;

/**
 * SDK 功能的接口.
 */
public abstract class JalverenSDK {
    private static final String TAG = "pu_JalverenSDK";

    public abstract void initSDK(Activity activity, String jsonStr, FYSDK.Callback cb);
    public abstract void login(Activity activity, String jsonStr, FYSDK.Callback cb);
    public abstract void pay(Activity activity, String jsonStr, FYSDK.Callback cb);
    public abstract void sublogin(Activity activity, String jsonStr, FYSDK.Callback cb);
    public abstract void logout(Activity activity, String jsonStr, FYSDK.Callback cb);
    public abstract void exit(Activity activity, String jsonStr, FYSDK.Callback cb);

    /**
     * Default no-op hooks named after the host Activity callbacks. FYActivity forwards events
     * under these same names through JavascriptJavaBridge.invokeSDKLifeMethod, mostly with an
     * empty string as jsonStr.
     */
    public void onCreate(Activity activity, String jsonStr) {}
    public void onResume(Activity activity, String jsonStr) {}
    public void onPause(Activity activity, String jsonStr) {}
    public void onDestroy(Activity activity, String jsonStr) {}
    public void onStart(Activity activity, String jsonStr) {}
    public void onRestart(Activity activity, String jsonStr) {}
    public void onStop(Activity activity, String jsonStr) {}
    public void onNewIntent(Activity activity, String jsonStr, Intent intent) {}
    public void onAttachedToWindow(Activity activity, String jsonStr) {}
    public void onApplicationCreate(Application application){}
    public void onSaveInstanceState(Bundle outState){}
    public void onRestoreInstanceState(Bundle savedInstanceState){}
    /**
     * In FYActivity the string for this hook carries requestCode and resultCode as a JSON object,
     * because this signature has no int parameters for them.
     */
    public void onActivityResult(Activity activity, String jsonStr, Intent intent){}
    public void onRequestPermissionsResult(Activity activity, int reqCode, String[] permissions, int[] grantResults){}

}
