package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import rng.RandomBase;

/**
 * Supplies the calling thread's {@link ThreadLocalRandom} as the backing random source.
 */
public final class ThreadLocalRandomProvider extends RandomBase {
    public ThreadLocalRandomProvider() {
        super();
    }

    @Override
    public Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
