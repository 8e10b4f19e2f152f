package locales;

import android.os.LocaleList;

/** The platform's locale list. */
public final class PlatformLocaleList {
    public final LocaleList locales;

    public PlatformLocaleList(LocaleList locales) {
        this.locales = locales;
    }
}
