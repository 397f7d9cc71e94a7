/*
 * Stand-in: the engine's helper that knows the running engine activity and its activity-result listeners.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper {

    private static Activity activity;
    private static final Set<PreferenceManager.OnActivityResultListener> listeners = new LinkedHashSet<>();

    /** A new engine activity starts with no listeners of the one before it. */
    static void init(Activity engineActivity) {
        activity = engineActivity;
        listeners.clear();
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        listeners.add(listener);
    }

    static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return listeners;
    }
}
