package com.dorlafen.global;

/** The depth of a row in a hierarchical (CONNECT BY) query, as LEVEL gives it. */
public final class Level {
    private Level() {
    }

    /** LEVEL of a row found at index (0 is the start row, LEVEL 1). */
    public static Integer of(int index) {
        return Integer.valueOf(index + 1);
    }
}
