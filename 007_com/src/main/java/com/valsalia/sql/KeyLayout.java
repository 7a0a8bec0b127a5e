package com.valsalia.sql;

/**
 * Where each part of an index key lies in the key's bytes: its offset, its length, and whether it
 * is stored reversed (a descending key).
 */
public class KeyLayout {
    public final boolean[] reversed;
    public final int[] offsets;
    public final int[] lengths;

    public KeyLayout(boolean[] reversed, int[] offsets, int[] lengths) {
        this.reversed = reversed;
        this.offsets = offsets;
        this.lengths = lengths;
    }

    /** The layout of the parts of base named by parts, in that order. */
    public KeyLayout(KeyLayout base, int[] parts) {
        this(new boolean[parts.length], new int[parts.length], new int[parts.length]);
        for (int i = 0; i < parts.length; i++) {
            reversed[i] = base.reversed[parts[i]];
            offsets[i] = base.offsets[parts[i]];
            lengths[i] = base.lengths[parts[i]];
        }
    }
}
