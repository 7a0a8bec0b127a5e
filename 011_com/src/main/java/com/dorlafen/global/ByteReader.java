package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A read position in a byte array that BinaryWriter's read methods and the type handlers move on.
 */
public class ByteReader {
    private int pos;
    private final int limit;

    public ByteReader(int pos, int limit) {
        this.pos = pos;
        this.limit = limit;
    }

    public int position() {
        return pos;
    }

    /** Steps over one byte. */
    public void skip() {
        pos++;
    }

    /** Returns the position and moves n bytes on; reading past the limit is an error. */
    public int take(int n) throws SQLException {
        if (pos + n > limit) {
            throw ErrorUtil.create("Unexpected end of data at " + pos, 0x22000);
        }
        int p = pos;
        pos += n;
        return p;
    }
}
