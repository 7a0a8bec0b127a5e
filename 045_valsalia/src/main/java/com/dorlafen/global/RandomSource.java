package com.dorlafen.global;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers, as a connection draws its seed.
 */
public final class RandomSource {
    private RandomSource() {
    }

    public static long nextLong() {
        return ThreadLocalRandom.current().nextLong();
    }
}
