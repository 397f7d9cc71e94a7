/*
 * Tests the crash path. AppExceptionHandler saves an uncaught exception to the crash log and
 * passes it on to the handler that was default before init. UploadCrashService then sends the log
 * to the server and deletes it, or keeps it unchanged when the server cannot be reached.
 */
package com.jalveren.platform.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalveren.host.PlatformServer;
import com.jalveren.platform.application.AppExceptionHandler;
import com.jalveren.testing.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadCrashServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before a test changes it, and put back after each
     * test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private PlatformServer server;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Installs a capturing default handler, lets init place AppExceptionHandler in front of it,
     * and crashes a new thread; join makes sure both handlers have run before the captured
     * throwable is read.
     */
    private Throwable crash(String message) throws InterruptedException {
        // A one-element array, so the lambda can store the throwable it receives.
        Throwable[] previous = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous[0] = e);
        AppExceptionHandler.getInstance().init();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        return previous[0];
    }

    @Test
    public void crashIsSavedPassedOnThenUploadedCutAndDeleted() throws Exception {
        server = PlatformServer.start(Await.platformPort());
        Throwable passedOn = crash("x".repeat(5000));

        assertSame(IllegalStateException.class, passedOn.getClass());
        assertTrue(AppFileManager.readFromSDCardFile(app).startsWith("fybuyuAppCrashLog=\n"));

        Robolectric.buildService(UploadCrashService.class).create().startCommand(0, 1);
        Await.until(() -> !AppFileManager.isTxtExist(app));

        Map<String, String> report = server.tracked().get(0);
        assertEquals("crash", report.get("categroy"));
        // The 5000-character message makes the log longer than the limit, so the sent carshInfo is
        // cut to exactly 4096 characters from its start.
        assertEquals(4096, report.get("carshInfo").length());
        assertTrue(report.get("carshInfo").startsWith("fybuyuAppCrashLog="));
    }

    @Test
    public void logStaysWhenTheServerCannotBeReached() throws Exception {
        crash("boom");
        String log = AppFileManager.readFromSDCardFile(app);

        Robolectric.buildService(UploadCrashService.class).create().startCommand(0, 1);
        Thread.sleep(500);
        Await.until(() -> true);

        assertTrue(AppFileManager.isTxtExist(app));
        assertEquals(log, AppFileManager.readFromSDCardFile(app));
    }
}
