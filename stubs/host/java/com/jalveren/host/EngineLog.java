/*
 * Stand-in: what reaches the game engine's native side. The engine is not here; the native stand-ins
 * (Robolectric shadows of the program's native methods) print each call and keep it in order.
 */
package com.jalveren.host;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class EngineLog {

    private static final BlockingQueue<String> CALLS = new LinkedBlockingQueue<>();

    private EngineLog() {
    }

    /** Prints and keeps one native call, as "Class.method(arg, ...)". */
    public static void received(String call) {
        System.out.println("[engine] " + call);
        CALLS.add(call);
    }

    /** The calls received so far and not yet taken, oldest first. */
    public static BlockingQueue<String> calls() {
        return CALLS;
    }
}
