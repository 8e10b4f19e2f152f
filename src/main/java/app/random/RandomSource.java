/*
 * Chooses the RandomBase stored in provider once, during class initialization: a
 * RuntimeVersion.value of 33 gives RandomProvider, while 34 or a null value gives PlatformRandom.
 * Both constructors do nothing.
 */
package app.random;

import env.RuntimeVersion;

import platformrandom.PlatformRandom;

public abstract class RandomSource {
    public static final RandomBase provider;

    static {
        RandomBase selected;
        // Versions below 34 use the thread-local provider
        Integer apiLevel = RuntimeVersion.value;
        if (apiLevel != null && apiLevel.intValue() < 34) {
            selected = new RandomProvider();
        } else {
            selected = new PlatformRandom();
        }
        provider = selected;
    }

    public RandomSource() {}

    public RandomSource(int i) {}
}
