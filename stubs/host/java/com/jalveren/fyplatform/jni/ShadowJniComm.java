/*
 * Stand-in: the engine's native side of JniComm (a Robolectric shadow named in robolectric.properties).
 * The game's scripts are not here: each call that would reach them is printed through EngineLog.
 */
package com.jalveren.fyplatform.jni;

import com.jalveren.host.EngineLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniComm.class)
public class ShadowJniComm {

    @Implementation
    protected static void callNativeMethodAyscResp(String method, String json) {
        EngineLog.received("JniComm.callNativeMethodAyscResp(" + method + ", " + json + ")");
    }

    @Implementation
    protected static void httpRespNative(String action, String json) {
        EngineLog.received("JniComm.httpRespNative(" + action + ", " + json + ")");
    }
}
