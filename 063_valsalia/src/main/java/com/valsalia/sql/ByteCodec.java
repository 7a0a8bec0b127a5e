/*
 * Index spec whose subclasses serialize a table object to bytes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class ByteCodec extends IndexSpec {
   public abstract byte[] serialize(Object table, String emptyCaption) throws
      SQLException;
}
