package com.dorlafen.global;

import java.sql.SQLException;

/**
 * A file that text is written into and that is read at positions.
 */
public interface DataAccessor {
    /** Writes the text held by ENCODER in ENCODING and empties it. */
    void writeString(TextBuffer encoder, String encoding) throws SQLException;

    /** Reads into BUFFER at POS; the number of bytes read. */
    int readBufferAt(long pos, byte[] buffer) throws SQLException;

    void close() throws SQLException;
}
