package com.dorlafen.global;

/**
 * Bit sets held as int arrays, 32 flags an int.
 */
public final class FlagArrays {
    private FlagArrays() {
    }

    /** The flag at position key: 1 when set, 0 when clear or past the end. */
    public static int flagAt(int[] flags, long key) {
        int word = (int) (key >>> 5);
        if (key < 0 || word >= flags.length) {
            return 0;
        }
        return (flags[word] >>> (int) (key & 31)) & 1;
    }
}
