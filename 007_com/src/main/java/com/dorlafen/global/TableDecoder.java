package com.dorlafen.global;

/**
 * Turns the encoded text of a parser table into its rows. An empty text (as every parser of this
 * release carries) gives one empty row.
 */
public final class TableDecoder {
    private TableDecoder() {
    }

    public static short[][] decode(String encoded) {
        return decodeShortTables(encoded);
    }

    public static short[][] decodeShortTables(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return new short[][] {new short[0]};
        }
        throw new IllegalArgumentException("The parser tables of this release are empty; no encoded table is read.");
    }
}
