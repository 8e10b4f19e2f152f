package tabs;

import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import support.CompatHandle;

/** Builds a custom tab launch; extras put on intent go into the custom tab intent. */
public final class TabIntentBuilder {
    public final Intent intent = new Intent();

    public CompatHandle build() {
        CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
        tab.intent.putExtras(intent);
        return new CompatHandle(tab.intent, tab.startAnimationBundle);
    }
}
