/*
 * Builds the context a view should inflate with. When the view's attributes or default style
 * resolve a materialThemeOverlay, the caller's context is wrapped in a ContextThemeWrapper for
 * that overlay, and any theme named on the view is applied on top of it. Otherwise the caller's
 * context is returned unchanged, so callers can use the result in every case.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.alvezo.app.R;

/** Wraps a context in a themed context when the view attributes name a theme overlay. */
public abstract class ThemeContextHelper {

    public static final int[] themeAttrs = {
            android.R.attr.theme, R.attr.theme
    };

    public static final int[] styleAttrs = {
            R.attr.materialThemeOverlay
    };

    public static Context createThemedContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context newContext = context;
        final TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        // A missing overlay reads as 0, which leaves the context unwrapped.
        final int styleId = a.getResourceId(0, 0);
        a.recycle();

        // Skip wrapping when the context already carries this overlay
        boolean isThemeWrapper = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == styleId;
        if (styleId != 0 && !isThemeWrapper) {
            newContext = new ContextThemeWrapper(context, styleId);

            final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
            int themeId = ta.getResourceId(0, 0);
            int fallbackThemeId = ta.getResourceId(1, 0);
            ta.recycle();

            // android:theme wins, and the app theme attribute is used only when it is absent. For
            // example, with ids (0, T), theme T is applied.
            if (themeId == 0) {
                themeId = fallbackThemeId;
            }

            if (themeId != 0) {
                newContext.getTheme().applyStyle(themeId, true);
            }
        }
        return newContext;
    }
}
