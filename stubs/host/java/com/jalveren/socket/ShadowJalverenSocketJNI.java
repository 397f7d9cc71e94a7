/*
 * Stand-in: the engine's native side of JalverenSocketJNI (a Robolectric shadow named in
 * robolectric.properties). Each callback is printed with its sign and data through EngineLog.
 */
package com.jalveren.socket;

import com.jalveren.host.EngineLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JalverenSocketJNI.class)
public class ShadowJalverenSocketJNI {

    @Implementation
    protected static void onConnectedWithSign(int socketSign) {
        EngineLog.received("JalverenSocketJNI.onConnectedWithSign(" + socketSign + ")");
    }

    @Implementation
    protected static void onReceiveDataWithData(int socketSign, String data) {
        EngineLog.received("JalverenSocketJNI.onReceiveDataWithData(" + socketSign + ", " + data + ")");
    }

    @Implementation
    protected static void onDisconnectedWithSign(int socketSign) {
        EngineLog.received("JalverenSocketJNI.onDisconnectedWithSign(" + socketSign + ")");
    }
}
