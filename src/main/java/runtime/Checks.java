package runtime;

import java.util.Objects;

public final class Checks {
    private Checks() {}

    /** Null-safe equality. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
