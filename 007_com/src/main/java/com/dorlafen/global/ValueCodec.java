package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Writes values into a byte builder and reads them back. The static members are the common
 * format (a type byte, then the value); a codec object handles the values the format leaves to it
 * (large objects), as the fallback.
 */
public interface ValueCodec {
    /** Writes value (of kind type) into out; false when it is left to the common format. */
    boolean writeValue(ByteBuilder out, Object[] value, Object type) throws SQLException;

    /** Reads the value at pos. */
    Object readValue(byte[] data, ReadPosition pos) throws SQLException;

    static void write(ByteBuilder out, Object value) throws SQLException {
        ValueIO.write(out, value, null);
    }

    static Object read(byte[] data, ReadPosition pos) throws SQLException {
        return ValueIO.read(data, pos);
    }

    static void writeWithFallback(ByteBuilder out, Object value, ValueCodec fallback) throws SQLException {
        ValueIO.write(out, value, fallback);
    }

    static Object readWithFallback(byte[] data, ReadPosition pos, ValueCodec fallback) throws SQLException {
        return ValueIO.read(data, pos, fallback);
    }

    static Object readFromBuffer(ByteBuilder in, ReadPosition pos, ValueCodec fallback) throws SQLException {
        return ValueIO.read(in.getBuffer(), pos, fallback);
    }

    /** Reads an int key written by {@link ByteBuilder#writeInt}, as a field's key is written before its value. */
    static int readKey(ByteBuilder in, ReadPosition pos, ValueCodec fallback) throws SQLException {
        return ByteBuilder.readInt(in.getBuffer(), pos);
    }
}
