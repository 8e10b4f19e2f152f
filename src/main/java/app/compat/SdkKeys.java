package app.compat;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import events.WriteScope;

/** ART profile format versions per API level, and the baseline profile write. */
public final class SdkKeys {
    public static final byte[] forApi24 = {'0', '0', '1', 0};
    public static final byte[] forApi26 = {'0', '0', '5', 0};
    public static final byte[] forApi27 = {'0', '0', '9', 0};
    public static final byte[] forApi28 = {'0', '1', '0', 0};
    public static final byte[] forApi31 = {'0', '1', '5', 0};
    /** Runs the write on the calling thread. */
    public static final WriteScope scope = new WriteScope();

    private SdkKeys() {}

    /** Writes the app's baseline profile; ProfileInstaller's public call takes no force flag, so force is only ever false. */
    public static void write(Context context, ConfigListener listener, WriteScope scope, boolean force) {
        ProfileInstaller.writeProfile(context, scope, listener);
    }
}
