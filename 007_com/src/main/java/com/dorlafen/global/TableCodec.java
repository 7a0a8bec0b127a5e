package com.dorlafen.global;

/**
 * The parser and lexer tables of this release. Every table is stored as an empty string in the
 * first commit: it decodes to a table with no rows, and a parser or lexer given it stops at once.
 * No encoded table is read here.
 */
public final class TableCodec {
    private TableCodec() {
    }

    public static short[][] decodeTable(String encoded) {
        if (encoded.length() != 0) {
            throw new IllegalArgumentException("This release reads no encoded table");
        }
        return new short[0][];
    }

    /** The table as rows, the first row first (an empty string gives one empty row). */
    public static short[][] decode(String encoded) {
        if (encoded.length() != 0) {
            throw new IllegalArgumentException("This release reads no encoded table");
        }
        return new short[][] { new short[0] };
    }
}
