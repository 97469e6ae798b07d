package rng;

import java.util.Random;

/**
 * A Kotlin {@link kotlin.random.Random} that draws from the java.util.Random given by getRandom;
 * every other next* member of kotlin.random.Random is built on nextBits.
 */
public abstract class RandomBase extends kotlin.random.Random {
    public abstract Random getRandom();

    @Override
    public int nextBits(int bitCount) {
        // The upper bitCount bits of one int, and 0 when bitCount is 0.
        return (getRandom().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
