/*
 * Supplies ThreadLocalRandom.current(), so each call returns the calling thread's existing
 * generator instead of a new Random.
 */
package platformrandom;

import app.random.RandomBase;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** The platform's own thread-local random. */
public final class PlatformRandom extends RandomBase {
    @Override
    public Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
