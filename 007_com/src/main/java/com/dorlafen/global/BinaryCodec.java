package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Values written into bytes and read back in the common format ({@link ValueIO}); a codec given
 * handles the values that format leaves to it.
 */
public final class BinaryCodec {
    private BinaryCodec() {
    }

    public static void write(ByteBuilder out, Object value) throws SQLException {
        ValueIO.write(out, value, null);
    }

    public static void write(ByteBuilder out, Object value, ValueCodec codec) throws SQLException {
        ValueIO.write(out, value, codec);
    }

    public static Object read(byte[] data, ReadPosition pos) throws SQLException {
        return ValueIO.read(data, pos, null);
    }

    public static Object read(byte[] data, ReadPosition pos, ValueCodec codec) throws SQLException {
        return ValueIO.read(data, pos, codec);
    }
}
