package com.dornevia.digitalservices;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in (stubs/backend) once per test JVM, and waits for the app's answers. */
public final class BackendStandIn {
    private static final String STARTED = "backend.standin.started";

    private BackendStandIn() {
    }

    /** Runs stubs/backend in its own JVM on 127.0.0.1:80 and :443; the hosts file points the app's names there. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", "target/test-classes", "Backend", "stubs/backend/data",
                "target/stub-tls/server.p12", "changeit").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("backend ready")) System.out.println(line);
        if (line == null) fail("the backend stand-in did not start");
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        System.setProperty(STARTED, "yes");
    }

    /** Runs the main looper (where Volley and Glide deliver) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for the backend's answer");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
