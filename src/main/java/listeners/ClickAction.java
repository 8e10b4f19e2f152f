/*
 * Handles clicks on MainActivity's buttons by kind. Only kind 3 acts: it hides the offline view
 * and then reloads the WebView. Every other kind does nothing.
 */
package listeners;

import android.view.View;

import com.alvezo.app.MainActivity;

/** Click handler of MainActivity's buttons; kind 3 is the offline view's Retry. */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ClickAction(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 3) {
            activity.offlineView.setVisibility(View.GONE);
            activity.webView.reload();
        }
    }
}
