/*
 * Lets ValueCodec delegate values with no built-in tag; writeValue returns true once handled.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface ValueHook {
   boolean writeValue(ByteBuilder out, Object[] args, Object value) throws SQLException;

   Object readValue(byte[] data, ByteCursor cursor) throws SQLException;
}
