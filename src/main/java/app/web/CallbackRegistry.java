package app.web;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.alvezo.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/** Holds an enabled flag and a listener list; kind tells which owner created it. */
public final class CallbackRegistry extends OnBackPressedCallback {
    public int kind;
    public Object owner;
    /**
     * Copy-on-write lets listeners be added or removed while the list is iterated, without
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners;
    public boolean enabled;

    // MainActivity constructor (kind == 0)
    public CallbackRegistry(MainActivity activity) {
        // Activity-owned registries start enabled, fragment-owned ones disabled; listeners are set
        // before kind and owner.
        this(true);
        this.kind = 0;
        this.owner = activity;
    }

    // FragmentManager constructor (kind == 1)
    public CallbackRegistry(FragmentManager fragment) {
        this(false);
        this.kind = 1;
        this.owner = fragment;
    }

    public CallbackRegistry(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    // Kind 0 goes back in the WebView history, else leaves the app; kind 1 pops the back stack
    @Override
    public void handleOnBackPressed() {
        if (kind == 1) {
            ((FragmentManager) owner).popBackStackImmediate();
            return;
        }
        MainActivity activity = (MainActivity) owner;
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
