/*
 * Stand-in: the phone (Robolectric) running the app from its start, and the game's scripts calling it
 * line by line (see Start). The main looper is the app's main and GL thread; its clock follows real time.
 */
package com.jalveren.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalveren.fyplatform.AppActivity;
import com.jalveren.platform.config.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartHost {

    private static final String END = "\u0000end";
    private static final String[] PACKAGES = {
            "", "com.jalveren.fyplatform.jsb.", "com.jalveren.platform.sdk.", "com.jalveren.socket.",
            "com.jalveren.module.wxlogin.", "com.jalveren.platform.activity."};

    private long clock = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        int port = URI.create(UrlConfig.getBaseConfigUrl(RuntimeEnvironment.getApplication())).getPort();
        PlatformServer server = PlatformServer.start(port);
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            BlockingQueue<String> lines = readStandardInput();
            while (true) {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                followRealTime();
                if (END.equals(line)) {
                    break;
                }
                if (line != null && !line.trim().isEmpty() && !line.startsWith("#")) {
                    call(line.trim());
                    runFor(500);
                }
            }
            runFor(2000); // answers still on their way
        } finally {
            server.stop();
        }
    }

    /** Runs the app for a while, as a person would wait between two calls. */
    private void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            followRealTime();
        }
    }

    private void followRealTime() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    private static BlockingQueue<String> readStandardInput() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.err.println("[host] stdin: " + e);
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    private static void call(String line) {
        List<String> words = split(line);
        String target = words.remove(0);
        int dot = target.lastIndexOf('.');
        try {
            Method method = find(target.substring(0, Math.max(dot, 0)), target.substring(dot + 1), words.size());
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = JSON.parseObject(JSON.toJSONString(words.get(i)), types[i]);
            }
            Object value = method.invoke(null, args);
            System.out.println("[host] " + target + " => " + (method.getReturnType() == void.class ? "(void)" : value));
        } catch (Exception e) {
            System.out.println("[host] " + target + " failed: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private static Method find(String className, String name, int argCount) throws Exception {
        for (String prefix : PACKAGES) {
            Class<?> type;
            try {
                type = Class.forName(prefix + className);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == argCount
                        && Modifier.isStatic(method.getModifiers())) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(className + "." + name + " with " + argCount + " arguments");
    }

    /** Words split at spaces; "..." is one word, and so is a {...} or [...] JSON text. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int start = i;
            if (c == '"') {
                i = line.indexOf('"', i + 1);
                i = i < 0 ? line.length() : i + 1;
                words.add(line.substring(start + 1, Math.max(start + 1, i - 1)));
                continue;
            }
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    if (d == '"' && line.charAt(i - 1) != '\\') {
                        quoted = !quoted;
                    } else if (!quoted && (d == '{' || d == '[')) {
                        depth++;
                    } else if (!quoted && (d == '}' || d == ']') && --depth == 0) {
                        i++;
                        break;
                    }
                }
            } else {
                while (i < line.length() && line.charAt(i) != ' ') {
                    i++;
                }
            }
            words.add(line.substring(start, i));
        }
        return words;
    }
}
