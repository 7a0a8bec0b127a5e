package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Reads and writes the values of some kinds in the binary form ObjectCodec uses: a tag byte,
 * then the value.
 */
public interface TypeHandler {
    /** The value whose tag is at the reader's position, or BinaryWriter.NO_VALUE for another tag. */
    Object read(byte[] buf, ByteReader reader) throws SQLException;

    /** Writes the value and answers true, or answers false for a kind it doesn't write. */
    boolean write(BinaryWriter out, Object[] otherExts, Object value) throws SQLException;
}
