package com.dorlafen.global;

/**
 * The short tables of a parser, read from their encoded text. The parsers of this release carry
 * their tables as empty strings: those give no table, and the parsers stop when they need one.
 */
public final class ShortTableLoader {
    private ShortTableLoader() {
    }

    public static short[][] loadTables(String encoded) {
        return TableDecoder.decodeShortTables(encoded);
    }
}
