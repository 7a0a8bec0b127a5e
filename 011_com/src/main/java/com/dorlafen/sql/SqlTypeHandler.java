/*
 * Singleton that registers itself under key 3 in TypeRegistry when the class loads. read switches
 * on the tag byte at the reader's position to choose the matching constructor. write handles null
 * and any BinaryWritable value.
 */
package com.dorlafen.sql;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.TableRef;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.global.TypeRegistry;

import java.sql.SQLException;

public class SqlTypeHandler implements TypeHandler {
  private SqlTypeHandler() {
  }

  /**
   * Declared before the static block, so instance is already set when it is registered.
   */
  private static SqlTypeHandler instance = new SqlTypeHandler();
  static {
    TypeRegistry.register(3, instance);
  }

  public static SqlTypeHandler getInstance() {
    return instance;
  }

  public Object read(byte[] buf, ByteReader reader) throws
      SQLException {
    //读取对象的类型标识
    int type = buf[reader.position()];
    switch (type) {
      case 71:
        return new TableRef(buf, reader);
      case 72:
        return new SqlColumn(buf, reader);
      case 73:
        return new UpdatableResultSet(buf, reader);

      // Unknown tags are skipped and reported as BinaryWriter.NO_VALUE instead of failing.
      default:
        reader.skip();
        return BinaryWriter.NO_VALUE;
    }

  }

  public boolean write(BinaryWriter out, Object[] otherExts,
                       Object value) throws SQLException {

    if (value == null) {
      ObjectCodec.writeObject(out,  value);
      return true;
    } else if (value instanceof BinaryWritable) {
      ( (BinaryWritable) value).writeTo(out);
      return true;
    }

    // False tells the caller this handler did not write the value.
    return false;
  }

}
