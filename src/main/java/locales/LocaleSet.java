package locales;

import android.os.LocaleList;

/** A set of app locales. */
public final class LocaleSet {
    public static final LocaleSet EMPTY = new LocaleSet(new PlatformLocaleList(LocaleList.getEmptyLocaleList()));

    public final PlatformLocaleList impl;

    public LocaleSet(PlatformLocaleList impl) {
        this.impl = impl;
    }
}
