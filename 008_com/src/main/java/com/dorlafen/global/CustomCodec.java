package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Writes and reads the values of the type bytes it is registered for with SerializerRegistry.
 * tryWrite returns false for a value it does not take; tryRead returns BinaryBuffer.lock for a
 * type byte it does not know, leaving the position where it was.
 */
public interface CustomCodec {
    boolean tryWrite(BinaryBuffer buffer, Object[] codecs, Object value) throws SQLException;

    Object tryRead(byte[] data, MutableInt position) throws SQLException;
}
