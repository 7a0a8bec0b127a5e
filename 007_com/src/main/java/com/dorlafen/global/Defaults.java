package com.dorlafen.global;

/** Default sizes. */
public final class Defaults {
    private Defaults() {
    }

    /** Blocks an index keeps cached. */
    public static final int CACHE_SIZE = 64;
}
