/*
 * Casts the Object argument to LocaleManager, then reads or sets the app's locales on it. An
 * argument of any other type fails with ClassCastException.
 */
package ui;

import android.app.LocaleManager;
import android.os.LocaleList;

/** Calls on the LocaleManager service (API 33+). */
public final class LocaleManagerCalls {
    private LocaleManagerCalls() {}

    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
