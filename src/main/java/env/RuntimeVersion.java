package env;

/** The Android API level, or null off Android. */
public final class RuntimeVersion {
    public static final Integer value = read();

    private RuntimeVersion() {}

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
