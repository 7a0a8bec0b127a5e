package com.dorlafen.global;

/**
 * The packed short tables of the parsers. This release stores every table as an empty string:
 * an empty string gives one empty table, and packed tables are not read.
 */
public final class TableCodec {
    private TableCodec() {
    }

    public static short[][] decodeShortTables(String packed) {
        if (packed.length() != 0) {
            throw new IllegalArgumentException("packed parser tables are not read by this release");
        }
        return new short[][] {new short[0]};
    }
}
