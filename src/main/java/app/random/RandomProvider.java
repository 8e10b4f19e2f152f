package app.random;

import java.util.Random;

public final class RandomProvider extends RandomBase {

    public final ThreadLocalHolder randomHolder = new ThreadLocalHolder();

    @Override
    public final Random getRandom() {
        // The cast throws if the holder yields anything other than a Random.
        Object obj = randomHolder.get();
        return (Random) obj;
    }
}
