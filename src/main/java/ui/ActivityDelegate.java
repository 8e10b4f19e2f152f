package ui;

import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/** The live activity delegates and the app-wide locale state. */
public abstract class ActivityDelegate {
    public static final CopyOnWriteArrayList<WeakReference<ActivityDelegate>> activeDelegates =
        new CopyOnWriteArrayList<>();
    /** Locales requested by the app where the system keeps none (below API 33). */
    public static LocaleListCompat requestedLocales;
    /** Set once the stored locales were synced to the system. */
    public static volatile boolean localesSynced;
}
