/*
 * Singleton codec for this package's value types, registered with CodecRegistry under code 2 when
 * the class loads. writeValue handles null and self-writing values. readValue looks at the byte at
 * the current read position and hands buf and the position to the matching constructor, going
 * through BinaryCodec for node arrays.
 */
package com.valsalia.xml;

import com.dorlafen.global.ReadPosition;
import com.dorlafen.global.CodecRegistry;
import com.dorlafen.global.BinaryWritable;
import com.dorlafen.global.ObjectArray;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ValueBuffer;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.BinaryCodec;

import java.sql.SQLException;

/**
 * <p>Description: XML元对象解析器</p>
 */
public class ValueParser
    implements ValueCodec
{
  /**
   * Declared before the static block, and static initializers run in textual order, so INSTANCE is
   * already built when the block registers it; moving the block above this line would register
   * null.
   */
  private static ValueParser INSTANCE = new ValueParser();

  private ValueParser() {
  }

  static {
    CodecRegistry.register(2, INSTANCE);
  }

  public static ValueParser getInstance(){
    return INSTANCE;
  }

  /**
   * null is written by BinaryCodec, and a BinaryWritable writes itself. Any other value
   * returns false without writing anything.
   */
  public boolean writeValue(ByteBuilder src, Object[] loopBack, Object value) throws SQLException {
    if (value == null) {
      BinaryCodec.write(src, value);
      return true;
    }
    else if (value instanceof BinaryWritable) {
      ( (BinaryWritable) value).writeTo(src);
      return true;
    }
    return false;
  }

  public Object readValue(byte[] buf, ReadPosition in) throws SQLException {
    switch (buf[in.position()]) {
      case -95:
        return new QualifiedName(buf,in);
      case -94:
        return new XmlNode(buf,in);
      case -92:
        // BinaryCodec reads the array with this parser passed as codec, so nested elements can
        // decode through it before being wrapped in one XmlNode.
        ObjectArray nodes=(ObjectArray) BinaryCodec.read(buf,in,getInstance());
        return new XmlNode(nodes);
      case -93:
        return new AttributeNameTest(buf,in);
      case -91:
        return new ElementAttributes(buf,in);
        default:
      // Unrecognised tags call in.skip() and return ValueBuffer.NO_VALUE rather than throwing.
      in.skip();
      return ValueBuffer.NO_VALUE;
    }
  }
}
