package support;

/** A built launch: the intent and its start options. */
public final class CompatHandle {
    public final Object intent;
    public final Object options;

    public CompatHandle(Object intent, Object options) {
        this.intent = intent;
        this.options = options;
    }
}
