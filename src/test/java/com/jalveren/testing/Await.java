package com.jalveren.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalveren.host.EngineLog;
import com.jalveren.platform.config.UrlConfig;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that other threads hand back to the main looper, and for calls that reach the engine.
 */
public final class Await {

    private static final long TIMEOUT_MS = 15000;

    private Await() {
    }

    /** Runs the main looper, its clock following real time, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until an engine call that starts with the prefix arrives; earlier ones are dropped. */
    public static String engineCall(String prefix) {
        String[] found = new String[1];
        until(() -> {
            String call;
            while ((call = EngineLog.calls().poll()) != null) {
                if (call.startsWith(prefix)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The loopback port of the platform server that the manifest setting names. */
    public static int platformPort() {
        return URI.create(UrlConfig.getBaseConfigUrl(RuntimeEnvironment.getApplication())).getPort();
    }
}
