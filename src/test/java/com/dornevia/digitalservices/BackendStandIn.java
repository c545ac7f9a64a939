package com.dornevia.digitalservices;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dornevia.digitalservices.helpers.VolleySingleton;
import com.dornevia.digitalservices.utils.SavedPrefs;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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

    /** Stores what the sign-in screen stores for the stand-in's member 1 (MEM0001, stubs/backend/data/members.tsv). */
    public static void signInMember(Context context) {
        SavedPrefs.setMemberId(context, "1");
        SavedPrefs.setMemberCode(context, "MEM0001");
        SavedPrefs.setMemberName(context, "Ravi Kumar");
        SavedPrefs.setMemberPhone(context, "9876543210");
        SavedPrefs.setBranchId(context, "1");
        SavedPrefs.setBranchName(context, "Main Branch");
        SavedPrefs.setCurrentBal(context, "15250.00");
        SavedPrefs.setLoginAs(context, 1);
        SavedPrefs.setLoginStatus(context, true);
    }

    /** Stores what the sign-in screen stores for the stand-in's employee 1 (EMP001, stubs/backend/data/employees.tsv). */
    public static void signInEmployee(Context context) {
        SavedPrefs.setEmployeeId(context, "1");
        SavedPrefs.setEmployeeCode(context, "EMP001");
        SavedPrefs.setEmployeeName(context, "Anil Verma");
        SavedPrefs.setBranchId(context, "1");
        SavedPrefs.setBranchName(context, "Main Branch");
        SavedPrefs.setDesignation(context, "Field Officer");
        SavedPrefs.setLoginAs(context, 2);
        SavedPrefs.setLoginStatus(context, true);
    }

    /** Reads the first row of a backend answer, as the app's screens get it, to compare with what they show. */
    public static JSONObject firstRow(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Table").getJSONObject(0);
        }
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

    /** Records the URL of each request that the app's shared Volley queue finishes, to read what the app sent. */
    public static List<String> sentUrls(Context context) throws Exception {
        Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        List<String> urls = new ArrayList<>();
        ((RequestQueue) queue.get(VolleySingleton.getInstance(context))).addRequestFinishedListener(r -> urls.add(r.getUrl()));
        return urls;
    }

    /** Waits until the latest alert dialog shows the given message. */
    public static void answered(String message) {
        waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
