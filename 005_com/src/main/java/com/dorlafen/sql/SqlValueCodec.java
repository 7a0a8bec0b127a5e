/*
 * Custom handler registered under key 3 that lets the ByteBuilder encoding carry QualifiedName,
 * ColumnInfo and SerializableRowSet values, each read back through a one-byte tag.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SerializerRegistry;
import com.dorlafen.global.Writable;

import java.sql.SQLException;

public class SqlValueCodec implements CustomTypeHandler {
  private static SqlValueCodec instance = new SqlValueCodec();

  static {
    // Static initializers run in textual order, so instance is already assigned and a non-null
    // handler is registered.
    SerializerRegistry.setSerializer(3, instance);
  }

  private SqlValueCodec() { }

  public static SqlValueCodec getInstance() {
    return instance;
  }

  /**
   * Returns false for objects that are neither null nor Writable, leaving them to other handlers.
   */
  public boolean tryWriteCustom(ByteBuilder out, Object[] state, Object src) throws SQLException {
    if (src == null) {
      com.dorlafen.global.ValueCodec.writeValue(out, src);
      return true;
    }
    if ((src instanceof Writable)) {
      ((Writable)src).execute(out);
      return true;
    }
    return false;
  }

  public Object readCustom(byte[] buffer, int[] pos)
    throws SQLException
  {
    switch (buffer[(pos[0]++)]) {
    case 71:
      return new QualifiedName(buffer, pos);
    case 72:
      return new ColumnInfo(buffer, pos);
    case 73:
      return new SerializableRowSet(buffer, pos);
    }
    // Unknown tag: step back so another handler can read it.
    pos[0] -= 1;
    return ByteBuilder.LOCK;
  }
}
