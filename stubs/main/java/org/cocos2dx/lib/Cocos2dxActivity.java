/*
 * Stand-in: the Cocos2d-x engine's activity. The engine (native code, renderer, scripts) is not here; this
 * keeps what the program's activity builds on: the config hook, the game view, the GL-thread queue (the
 * main thread stands in for the GL thread), keep-screen-on, and the activity-result listeners.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public abstract class Cocos2dxActivity extends Activity {

    private Cocos2dxGLSurfaceView glSurfaceView;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        onInitConfig(this);
        glSurfaceView = onCreateView();
        setContentView(glSurfaceView);
    }

    /** Called before the game view is made. */
    protected void onInitConfig(Activity activity) {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }

    public void setKeepScreenOn(boolean value) {
        glSurfaceView.setKeepScreenOn(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
