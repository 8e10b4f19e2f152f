/*
 * Checks the app's update prompt end to end against a local HTTP server. Before each test the
 * server starts and its URL is stored under the check-URL preference, so the activity's own launch
 * check and each manual check fetch whatever `status` and `body` hold at that moment. A newer
 * versionCode should show a dialog whose positive button opens the given url and whose negative
 * button snoozes that version. A version that isn't newer, an error status or non-JSON should show
 * nothing.
 */
package com.alvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import tasks.BackgroundTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads these while the test thread changes them
     * between checks.
     */
    private volatile int status = 200;
    private volatile String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when building the URL
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            // The body is read per request, so each test must set it before building the activity,
            // whose launch starts a check.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // commit() writes synchronously, so the URL is stored before any check can read it.
        prefs().edit().putString(BackgroundTask.KEY_CHECK_URL,
            "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(BackgroundTask.PREFS, 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs one check on this thread, as the launch's background thread does. */
    private static int dialogsAfterCheck(MainActivity activity) {
        // Runs the task synchronously, then drains the main looper so any dialog it posts gets
        // shown. The count covers every dialog shown in the test so far, not just this check's.
        new BackgroundTask(5, activity).run();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void newerVersionPromptsAtLaunchAndOpenAndLaterWork() throws InterruptedException {
        body = "{\"versionCode\":2,\"versionName\":\"1.1.0\",\"notes\":\"New wishlist\",\"url\":\"https://bluepine.example/app\"}";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch check runs on another thread, so this polls for up to 100 × 50 ms = 5 s,
        // draining the looper each time.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Update available", text(dialog, R.id.alertTitle));
        assertEquals("Version 1.1.0 is available.\n\nNew wishlist", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("https://bluepine.example/app"), shadowOf(activity).getNextStartedActivity().getData());

        // The count of 2 is the launch dialog plus this check's new one.
        assertEquals(2, dialogsAfterCheck(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, prefs().getInt("snoozedVersion", 0));
        assertTrue(prefs().getLong("snoozedAt", 0) > 0);
        // Still 2: the snoozed version 2 doesn't prompt again.
        assertEquals(2, dialogsAfterCheck(activity));

        body = "{\"versionCode\":3,\"notes\":\" \",\"url\":\"https://bluepine.example/app\"}";
        // Version 3 is newer than the snoozed 2, so it prompts. With no versionName the message
        // uses the code, and blank notes are left out.
        assertEquals(3, dialogsAfterCheck(activity));
        assertEquals("Version 3 is available.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void sameVersionServerErrorAndBadJsonShowNothing() {
        body = "{\"versionCode\":1,\"url\":\"https://bluepine.example/app\"}";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, dialogsAfterCheck(activity));
        // Never a moment with status 200 and a newer version: the launch's own check may still run.
        status = 500;
        body = "{\"versionCode\":2,\"url\":\"https://bluepine.example/app\"}";
        assertEquals(0, dialogsAfterCheck(activity));
        // The body changes before the status returns to 200, for the same reason as above.
        body = "<html>not json</html>";
        status = 200;
        assertEquals(0, dialogsAfterCheck(activity));
    }
}
