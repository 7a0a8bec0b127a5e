package com.dorlafen.global;

/**
 * Loads the parser's short tables. The tables of this release are empty strings: an empty string
 * gives one empty table; no other text is decoded.
 */
public final class ShortTableDecoder {

    private ShortTableDecoder() {
    }

    public static short[][] decode(String text) {
        if (text.length() == 0) {
            return new short[][] { new short[0] };
        }
        throw new IllegalArgumentException("The parser tables of this release are empty; no table text is decoded");
    }
}
