package collections;

public final class Maps {
    private Maps() {}

    /** Initial capacity of a hash map that holds expectedSize entries without growing. */
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
