/*
 * Builds and shows the update prompt from the fields it is given. The title and message come from
 * string resources with the version name filled in, and release notes are appended when present.
 * The open button passes the URL to MainActivity, and the later button stores a snooze.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.alvezo.app.MainActivity;
import com.alvezo.app.R;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/** Shows the update dialog with the version name and optional release notes. */
public final class UpdateDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final JSONObject json;
    public final int version;
    public final String body;
    public final String url;
    public final SharedPreferences prefs;
    public final long timestamp;

    public UpdateDialogRunnable(MainActivity activity, JSONObject json, int version, String body, String url, SharedPreferences prefs, long timestamp) {
        this.activity = activity;
        this.json = json;
        this.version = version;
        this.body = body;
        this.url = url;
        this.prefs = prefs;
        this.timestamp = timestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = activity;
        // Showing a dialog on an activity that is finishing or destroyed would fail, so the prompt
        // is skipped.
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
        Context context = builder.getContext();
        builder.setTitle(context.getText(R.string.update_title));
        // When the JSON has no versionName, the numeric version is shown as text, e.g. 42 becomes
        // "42".
        String versionName = json.optString("versionName", String.valueOf(version));
        String message = mainActivity.getString(R.string.update_message, versionName);
        // A blank body adds nothing; otherwise the notes follow after an empty line.
        String notes = StringsKt.isBlank(body) ? "" : "\n\n".concat(body);
        builder.setMessage(message + notes);
        // The open listener goes with text update_open and the snooze listener with text
        // update_later.
        OpenUrlClickListener openListener = new OpenUrlClickListener(mainActivity, url);
        builder.setPositiveButton(context.getText(R.string.update_open), openListener);
        SnoozeClickListener snoozeListener = new SnoozeClickListener(prefs, version, timestamp);
        builder.setNegativeButton(context.getText(R.string.update_later), snoozeListener);
        builder.create().show();
    }
}
