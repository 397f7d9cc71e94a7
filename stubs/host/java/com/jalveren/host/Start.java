/*
 * Stand-in: the phone and the game's scripts. Starts the platform-server stand-in, runs AppActivity under
 * Robolectric (StartHost), then reads lines from standard input until its end; each line is a static
 * method of the program and its arguments, as the game's scripts call them, for example
 *   JavascriptJavaBridge.invokeSDKMethod login {"loginMode":1}
 *   FYCacheUserManager.getCacheUserInfo
 *   FYQYKeFuManager.initQiyu 3 "" "Service"
 * Each return value is printed; what reaches the engine is printed by the native stand-ins.
 */
package com.jalveren.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class Start {

    public static void main(String[] args) {
        // Robolectric builds its sandbox from java.class.path; under exec:java that is Maven's own.
        ClassLoader loader = Start.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            StringBuilder path = new StringBuilder();
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                path.append(path.length() == 0 ? "" : File.pathSeparator).append(url.getPath());
            }
            System.setProperty("java.class.path", path.toString());
        }
        Result result = new JUnitCore().run(Request.aClass(StartHost.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
