package storage;

import android.content.Context;

/** The app's own record of its chosen locales, as comma-separated language tags. */
public final class LocaleStore {
    public static final String PREFS = "app_locales";
    public static final String KEY_TAGS = "tags";

    private LocaleStore() {}

    public static String readLocaleTags(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TAGS, "");
    }
}
