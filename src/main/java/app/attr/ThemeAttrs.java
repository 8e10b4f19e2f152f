/*
 * Exposes one public constant array of twelve integers; the abstract class holds nothing else.
 */
package app.attr;

public abstract class ThemeAttrs {
    public static final int[] THEME_ATTRS = {
        16842948, 16842987, 16842993,
        2130903481, 2130903482, 2130903483,
        2130903484, 2130903485, 2130903629,
        2130903908, 2130903962, 2130903969
    };
}
