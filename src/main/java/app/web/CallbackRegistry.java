package app.web;

import androidx.activity.A_2;
import androidx.fragment.app.E;

import com.alvezo.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/** Holds an enabled flag and a listener list; kind tells which owner created it. */
public final class CallbackRegistry {
    public A_2 backCallback;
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

    // androidx.fragment.app.E constructor (kind == 1)
    public CallbackRegistry(E fragment) {
        this(false);
        this.kind = 1;
        this.owner = fragment;
    }

    public CallbackRegistry(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }
}
