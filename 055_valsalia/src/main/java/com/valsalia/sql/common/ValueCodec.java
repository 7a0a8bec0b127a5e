/*
 * Encodes single values onto object streams as a one-byte type tag followed by a compact payload,
 * and decodes them back. writeValue picks a tag for null, short byte arrays, common boxed numbers,
 * booleans, characters, SQL dates and timestamps, and sends everything else with OBJECT_TAG
 * through standard Java serialization. readValue reverses each tag and hands any other tag to
 * readObject. The class also offers a non-negative thread id and reflective savepoint creation.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.ValueCache;
import com.valsalia.global.ValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 数值编码
 */

public class ValueCodec {
  public static final byte CODE_0A = 0;
  public static final byte CODE_2A = 2;
  public static final byte CODE_3A = 3;
  public static final byte CODE_0B = 0;
  public static final byte SERIALIZED_TAG = 1;
  public static final byte CODE_2B = 2;
  public static final byte CODE_3B = 3;
  public static final byte CODE_4 = 4;
  public static final byte CODE_5 = 5;
  public static final byte CODE_6 = 6;
  public static final byte CODE_7 = 7;
  public static final byte CODE_8 = 8;
  public static final byte CODE_9 = 9;
  public static final byte CODE_10 = 10;
  public static final byte CODE_11 = 11;
  public static final byte CODE_12 = 12;
  public static final byte CODE_13 = 13;
  public static final byte CODE_14 = 14;
  public static final byte CODE_15 = 15;
  public static final byte CODE_16 = 16;
  public static final byte CODE_17 = 17;
  public static final byte CODE_18 = 18;
  public static final byte CODE_19 = 19;
  public static final byte CODE_20 = 20;
  public static final byte CODE_21 = 21;
  public static final byte CODE_22 = 22;
  public static final byte CODE_23 = 23;
  public static final byte CODE_24 = 24;
  public static final byte CODE_25 = 25;
  public static final byte CODE_26 = 26;
  public static final byte CODE_27 = 27;
  public static final byte CODE_28 = 28;

  public static final byte OBJECT_TAG = 1;
  public static final byte NULL_TAG = 2;
  public static final byte BOOLEAN_TAG = 3;
  public static final byte INT_TAG = 4;
  public static final byte DOUBLE_TAG = 5;
  public static final byte LONG_TAG = 6;
  public static final byte DATE_TAG = 7;
  public static final byte TIMESTAMP_TAG = 8;

  public static final byte SHORT_TAG = 20;
  public static final byte BYTE_TAG = 21;
  public static final byte CHAR_TAG = 22;
  public static final byte FLOAT_TAG = 23;

  public static final byte BYTES_TAG = 40;

  public static final Object readValue(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    // Any tag not listed, including OBJECT_TAG, is taken to precede a serialized object. Integers,
    // longs, doubles, dates and timestamps are obtained from ValueCache.
    byte tag = in.readByte();
    switch (tag) {
      case NULL_TAG:
        return null;
      case SHORT_TAG:
        return new Short(in.readShort());
      case BOOLEAN_TAG:
        return in.readBoolean()?Boolean.TRUE:Boolean.FALSE;
      case INT_TAG:
        return ValueCache.getInteger(in.readInt());
      case CHAR_TAG:
        return new Character(in.readChar());
      case LONG_TAG:
        return ValueCache.getLong(in.readLong());
      case DOUBLE_TAG:
        // Doubles travel as the long bit pattern written by writeValue, so this branch reads a
        // long, not a double.
        return ValueCache.getDouble(in.readLong());
      case BYTES_TAG: {
        // The length is read as a signed short, which matches the arrays of at most 32767 bytes
        // that writeValue sends with this tag.
        byte[] buf = new byte[in.readShort()];
        in.readFully(buf);
        return buf;
      }
      case BYTE_TAG:
        return new Byte(in.readByte());
      case DATE_TAG:
        return ValueCache.getDate(in.readLong());
      case TIMESTAMP_TAG:
        return ValueCache.getTimestamp(in.readLong());
      case FLOAT_TAG:
        return new Float(in.readFloat());
    }
    return in.readObject();
  }

  public static final void writeValue(ObjectOutputStream out, Object o) throws
      IOException {
    if (o == null) {
      out.writeByte(NULL_TAG);
    }
    else if (o instanceof byte[]) {
      byte[] buf = (byte[]) o;
      int len = buf.length;
      // The mask leaves 32767. A 100-byte array goes as tag 40, short 100, then the bytes. A
      // 40000-byte array, whose length would not fit the short, is serialized as an object.
      if (len <= (Short.MAX_VALUE & 0x0000FFFF)) {
        out.writeByte(BYTES_TAG);
        out.writeShort(len);
        out.write(buf);
      }
      else {
        out.writeByte(OBJECT_TAG);
        out.writeObject(o);
      }
    }
    else if (o instanceof Number) {
      if (o instanceof Integer) {
        out.writeByte(INT_TAG);
        out.writeInt( ( (Integer) o).intValue());
      }
      else if (o instanceof Double) {
        out.writeByte(DOUBLE_TAG);
        out.writeLong(ValueConverter.doubleToBits( ( (Double) o).doubleValue()));
      }
      else if (o instanceof Long) {
        out.writeByte(LONG_TAG);
        out.writeLong( ( (Long) o).longValue());
      }
      else if (o instanceof Short) {
        out.writeByte(SHORT_TAG);
        out.writeShort( ( (Short) o).shortValue());
      }
      else if (o instanceof Byte) {
        out.writeByte(BYTE_TAG);
        out.writeByte( ( (Byte) o).byteValue());
      }
      else if (o instanceof Float) {
        out.writeByte(FLOAT_TAG);
        out.writeFloat( ( (Float) o).floatValue());
      }
      else {
        // Other Number types, such as BigDecimal, fall back to serialization.
        out.writeByte(OBJECT_TAG);
        out.writeObject(o);
      }
    }
    else if (o instanceof Boolean) {
      // write(int) emits one byte just like writeByte, so the tag is still a single byte.
      out.write(BOOLEAN_TAG);
      out.writeBoolean( ( (Boolean) o).booleanValue());
    }
    else if (o instanceof Date) {
      // Only the millisecond value from getTime is written for dates and timestamps.
      if (o instanceof java.sql.Date) {
        java.sql.Date td = (java.sql.Date) o;
        out.write(DATE_TAG);
        out.writeLong(td.getTime()); //utc +0
      }
      else if (o instanceof Timestamp) {
        Timestamp ts = (Timestamp) o;
        out.write(TIMESTAMP_TAG);
        out.writeLong(ts.getTime()); //utc +0
      }
      else { //e.g. java.sql.Time
        // Any other Date, including java.util.Date itself, goes as a serialized object.
        out.writeByte(OBJECT_TAG);
        out.writeObject(o);
      }
    }
    else if (o instanceof Character) {
      out.write(CHAR_TAG);
      out.writeChar( ( (Character) o).charValue());
    }
    else {
      out.writeByte(OBJECT_TAG);
      out.writeObject(o);
    }
  }

  /**
   * currentThreadId
   *
   * @return int 当前线程的非负哈希值
   */
  public static int currentThreadId() {
    // Negates a negative hash code, so a hash of -42 gives 42.
    int id = Thread.currentThread().hashCode();
    if (id < 0) {
      id = -id;
    }
    return id;
  }

  /**
   * 通过反射创建 HxttSavepoint
   * @param id int 通常可取线程ID <br>
   * e.g. Thread.currentThread().hashCode();
   * @param label String
   * @throws SQLException
   * @return Savepoint
   */
  public static Savepoint createSavepoint(int id, String label) throws
      SQLException {
    try {
      // Loads the savepoint class by name and calls the first constructor that getConstructors
      // returns, passing an Integer id and the label. That constructor must therefore accept those
      // two arguments.
      Class savepointClass = Class.forName("com.valsalia.sql.common.HxttSavepoint");
      Constructor[] constructors = savepointClass.getConstructors();
      return (Savepoint) constructors[0].newInstance(new Object[] {
                                          new Integer(id), label});

    }
    catch (Exception ex) {
      // Any reflective failure, such as a missing class or a mismatched constructor, is rethrown
      // as an SQLException with code 393216 carrying the original exception's text.
      throw SQLState.SQLException(ex.toString(), 393216);
    }
  }

}
