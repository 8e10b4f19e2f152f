/*
 * Records a snooze for an update version when its dialog button is tapped.
 */
package app.web;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Stores the snoozed version and the time it was snoozed. */
public final class SnoozeClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences prefs;
    public final int version;
    public final long timestamp;

    public SnoozeClickListener(SharedPreferences prefs, int version, long timestamp) {
        this.prefs = prefs;
        this.version = version;
        this.timestamp = timestamp;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both values go into one editor and one apply, so they are written together in the
        // background. The timestamp is the one captured at construction, not the time of the tap.
        prefs.edit().putInt("snoozedVersion", version).putLong("snoozedAt", timestamp).apply();
    }
}
