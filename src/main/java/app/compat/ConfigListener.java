/*
 * Forwards the profile installer's diagnostic and result callbacks to the debug log under one tag,
 * as the kind and code, plus the payload only when it is non-null.
 */
package app.compat;

import android.util.Log;

import androidx.profileinstaller.ProfileInstaller;

/** Logs what the profile write reports. */
public final class ConfigListener implements ProfileInstaller.DiagnosticsCallback {
    public static final String TAG = "ProfileWrite";

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        Log.d(TAG, "diagnostic " + code + (data == null ? "" : ": " + data));
    }

    @Override
    public void onResultReceived(int code, Object data) {
        Log.d(TAG, "result " + code + (data == null ? "" : ": " + data));
    }
}
