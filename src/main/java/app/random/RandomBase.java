package app.random;

import java.util.Random;

/** A source of the calling thread's Random. */
public abstract class RandomBase {
    public abstract Random getRandom();
}
