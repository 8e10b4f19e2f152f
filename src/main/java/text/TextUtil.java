package text;

public final class TextUtil {
    private TextUtil() {}

    /** Case-sensitive substring test. */
    public static boolean contains(CharSequence text, CharSequence part) {
        return text.toString().contains(part);
    }
}
