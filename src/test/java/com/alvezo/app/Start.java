/*
 * Runs as a test that launches MainActivity with the link and the update check URL taken from
 * system properties, then prints the loaded URL, the selected tab, the offline view state and any
 * dialog. An empty link gives a plain ACTION_MAIN launch. A non-empty checkUrl is written to the
 * update preferences before launch, so the background check reads it.
 */
package com.alvezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tasks.BackgroundTask;

/**
 * The start command (see README): launches MainActivity under Robolectric, with -Dlink as the
 * launch link and -DcheckUrl as the update check URL, and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        // Both properties default to empty. That means a plain launch and the stored or default
        // check URL.
        String link = System.getProperty("link", "");
        String checkUrl = System.getProperty("checkUrl", "");
        if (!checkUrl.isEmpty()) {
            RuntimeEnvironment.getApplication().getSharedPreferences(BackgroundTask.PREFS, 0).edit()
                .putString(BackgroundTask.KEY_CHECK_URL, checkUrl).commit();
        }
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric renders no page: the load is reported finished as the WebView would.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        // Waits up to 50 rounds of 100 ms (about five seconds) for the update dialog. Each round
        // idles the main looper so a runnable posted from the check's thread can run. Without a
        // checkUrl property, it does not wait at all.
        for (int i = 0; i < 50 && !checkUrl.isEmpty() && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("url: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("tab: " + activity.bottomNav.getMenu().findItem(activity.bottomNav.getSelectedItemId()).getTitle());
        System.out.println("offline view: " + (activity.offlineView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            // The dialog's title comes from its alertTitle view and the text from
            // android.R.id.message.
            System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText()
                + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }
}
