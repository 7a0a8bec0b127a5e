package com.valsalia.global;

import java.sql.SQLException;

/**
 * Writes the values it knows into a ByteWriter and reads them back; ByteWriter.writeValue and
 * readValue hand the members of lists and maps to it.
 */
public interface ValueCodec {

    /** Writes value; true once it is written. */
    boolean write(ByteWriter writer, Object value) throws SQLException;

    /** Reads the value at pos[0] of data, moving pos[0] past it. */
    Object read(byte[] data, int[] pos) throws SQLException;
}
