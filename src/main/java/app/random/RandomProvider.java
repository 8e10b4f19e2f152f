/*
 * Implements RandomBase by returning the Random held in its ThreadLocalHolder field on every
 * getRandom call.
 */
package app.random;

import java.util.Random;

public final class RandomProvider extends RandomBase {

    public final ThreadLocalHolder randomHolder = new ThreadLocalHolder();

    @Override
    public final Random getRandom() {
        return randomHolder.get();
    }
}
