package ui;

import android.content.Context;

/** One activity's delegate, holding its context. */
public final class ActivityDelegateImpl extends ActivityDelegate {
    public final Context context;

    public ActivityDelegateImpl(Context context) {
        this.context = context;
    }
}
