package com.valsalia.global;

/** Bits of an int-word bitmap (bit n in word n >> 5), as BitmapSet holds them. */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** 1 if bit position is set, 0 if not or beyond the words. */
    public static int getBit(int[] words, int position) {
        if (position < 0 || (position >> 5) >= words.length)
            return 0;
        return (words[position >> 5] >>> (position & 31)) & 1;
    }
}
