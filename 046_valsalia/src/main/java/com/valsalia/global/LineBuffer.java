package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * The bytes of one line, as AccessBase.readLine copies them, and their text.
 */
public class LineBuffer extends ByteArrayOutputStream {

    public LineBuffer(int capacity) {
        super(capacity);
    }

    /** The line's text in the charset, or the platform's when it is null. */
    public String decode(String charset) throws SQLException {
        try {
            return charset == null ? toString() : toString(charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException(null, e, 786688);
        }
    }

    /** The line's text in the charset, or the platform's when it is null. */
    public String toText(String charset) throws SQLException {
        return decode(charset);
    }

    /** Empties the buffer for the next line. */
    public void clear() {
        reset();
    }
}
