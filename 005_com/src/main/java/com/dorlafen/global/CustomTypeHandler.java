package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Hook for writing and reading value types that {@link ValueCodec} does not
 * handle itself.
 */
public interface CustomTypeHandler {

    /**
     * Attempt to write a custom object.
     *
     * @param out The output buffer.
     * @param refs Extra references passed by the caller (may be null).
     * @param obj The object to serialize.
     * @return true if the object was handled, false to fall back to the default handling.
     * @throws SQLException on error.
     */
    boolean tryWriteCustom(ByteBuilder out, Object refs[], Object obj) throws SQLException;

    /**
     * Attempt to read a custom object.
     * The {@code dst} array contains an array of bytes and {@code aHead[0]} index
     * points to first byte which is being deserialized. After calling deserialization
     * the {@code aHead[0]} needs to point to next byte after the object which has been deserialized.
     * <p/>
     * If the head points to an unknown object or primitive, the implementation should return {@code ByteBuilder.LOCK},
     * and reading will fall back to default unparsing.
     * <p/>
     *
     * @param dst the bytes to read from
     * @param aHead cursor array whose first element is the read position
     * @return deserialized object or ByteBuilder.LOCK
     * @throws SQLException
     */
    Object readCustom(final byte[] dst, final int aHead[]) throws SQLException;
}
