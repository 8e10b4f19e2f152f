package ui;

import android.os.LocaleList;

public final class LocaleTags {
    private LocaleTags() {}

    /** The locales of comma-separated language tags; empty for an empty string. */
    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
