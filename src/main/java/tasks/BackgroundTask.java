package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.web.UpdateDialogRunnable;

import com.alvezo.app.MainActivity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import kotlin.io.TextStreamsKt;

import org.json.JSONObject;

/**
 * Work that MainActivity runs on a background thread. Kind 5 is the update check: it fetches the
 * update description from the check URL and posts the update dialog for a newer version that is
 * not snoozed.
 */
public final class BackgroundTask implements Runnable {
    /** The preferences that hold the check URL setting and the snoozed version. */
    public static final String PREFS = "update";
    public static final String KEY_CHECK_URL = "checkUrl";
    public static final String DEFAULT_CHECK_URL = "https://bluepine.example/app/update.json";
    /** How long Later keeps a version quiet. */
    public static final long SNOOZE_MILLIS = TimeUnit.DAYS.toMillis(1);

    public final int kind;
    public final MainActivity activity;

    public BackgroundTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (kind != 5) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        try {
            HttpURLConnection connection =
                (HttpURLConnection) new URL(prefs.getString(KEY_CHECK_URL, DEFAULT_CHECK_URL)).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            String text;
            // An HTTP error status throws here, so a failed check shows nothing.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                text = TextStreamsKt.readText(reader);
            } finally {
                connection.disconnect();
            }
            JSONObject json = new JSONObject(text);
            int version = json.getInt("versionCode");
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            boolean snoozed = prefs.getInt("snoozedVersion", -1) == version
                && now - prefs.getLong("snoozedAt", 0L) < SNOOZE_MILLIS;
            if (version > installed && !snoozed) {
                activity.runOnUiThread(new UpdateDialogRunnable(
                    activity, json, version, json.optString("notes"), json.getString("url"), prefs, now));
            }
        } catch (Exception e) {
            Log.w("BackgroundTask", "update check failed", e);
        }
    }
}
