/*
 * Describes one column of a fixed-width text table and converts values to and from the bytes that
 * column takes inside a record. The constructor settles the SQL type and byte length, then builds
 * `bytes` as the blank image or the encoded default. The static helpers encode a value with
 * toBytes, then copy and pad it into a record with writeValue, writeBytes or writeDefault. isBlank
 * and toObject read a slice of a record back. Numeric types mark empty with 0x80 in the first
 * byte, text-like types with spaces, and FixedRecordTable reads `bytes` of a variable column as
 * its field terminator.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ValueUtil;
import com.valsalia.country.Operators;
import com.valsalia.graph.NumberText;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.FormattedValue;

import java.math.BigDecimal;
import java.sql.SQLException;

class Column
  extends com.valsalia.sql.FormattedValue
{
  /**
   * Shared one-byte marker that is tested by identity, never by content: toBytes returns this
   * exact array when a long column's value is the text "pascalstring", and readers compare `bytes
   * == PASCAL_EMPTY`.
   */
  static final byte[] PASCAL_EMPTY = new byte[1];
  /**
   * Set by toBytes the first time a LONGVARCHAR or LONGVARBINARY value is encoded; copyFormatsFrom
   * carries it over and equals compares it.
   */
  boolean isLob;
  /**
   * Byte position of this column inside a fixed-width record; FixedRecordTable adds it to a
   * record's start.
   */
  int offset;
  /**
   * Blank or default image, getLength() bytes long for fixed types; for variable columns
   * FixedRecordTable reads it as the terminator written after each value.
   */
  byte[] bytes;
  /**
   * Stays -1 unless applySqlType is given sizes, when it takes sizes[0].
   */
  protected int index = -1;

  /**
   * The match ignores case, so "_STUFFEDCOLUMN" also counts.
   */
  public boolean isStuffedColumn()
  {
    return "_StuffedColumn".equalsIgnoreCase(getName());
  }

  /**
   * Order matters: the spec's type is adjusted, copied, widened to a stored type and given a
   * length before the default is encoded, because toBytes and the resize below both depend on the
   * final type and length.
   */
  protected Column(com.dorlafen.sql.Column spec, TextTableInfo tableInfo, String charset)
    throws SQLException
  {
    // A NUMERIC or DECIMAL spec with no positive precision cannot be laid out as text, so it is
    // switched to DOUBLE and gets the 8-byte layout.
    if (((spec.getSqlType() == 2) || (spec.getSqlType() == 3)) && (spec.getPrecision() <= 0)) {
      spec.setSqlType(8);
    }
    copyFormatsFrom(spec);
    if ((spec instanceof ColumnSpec)) {
      setLabel(((ColumnSpec)spec).getLabel());
    }
    // Fall-through is deliberate: TINYINT, SMALLINT and two other codes become INTEGER and take 4
    // bytes; FLOAT and one other code become DOUBLE with 8; OTHER and three more codes become
    // BLOB. All long and object types get a 20-byte slot.
    switch (getSqlType()) {
    case -7: 
    case 16: 
      setLength(1);
      break;
    case -6: 
    case 5: 
    case 1115: 
    case 1116: 
      setSqlType(4);

    case 4: 
      setLength(4);
      break;
    case -5: 
      setLength(8);
      break;
    case 6: 
    case 1112: 
      setSqlType(8);

    case 8: 
      setLength(8);
      break;
    case 7: 
      setLength(4);
      break;
    case 1111: 
    case 1113: 
    case 1114: 
    case 1117: 
      setSqlType(2004);

    case -4: 
    case -1: 
    case 1132: 
    case 1133: 
    case 1134: 
    case 2000: 
    case 2003: 
    case 2004: 
    case 2005: 
    case 2009: 
      setLength(20);
      break;
    case 2: 
    case 3: 
      // Decimals are only reshaped when formatOptions exist or a scale is set; otherwise the
      // copied length stands. A scale above the precision is clipped, so precision 5 with scale 7
      // becomes scale 5. With formatOptions, precision 7 and scale 2 give length 9, and precision
      // 7 with scale 0 gives length 8.
      if ((tableInfo.formatOptions != null) || (getScale() >= 0)) {
        if (getScale() > 0) {
          if (getScale() > getPrecision()) {
            setScale(getPrecision());
          }
          if (tableInfo.formatOptions != null) {
            setLength(getPrecision() + 2);
          }
        }
        else {
          setScale(0);
          if (tableInfo.formatOptions != null) {
            setLength(getPrecision() + 1);
          }
        }
        String format = null;
        // A String default on a decimal column is passed to applyFormat as its format and cleared,
        // so the value step below does not encode it.
        if ((getDefaultValue() instanceof String)) {
          format = (String)getDefaultValue();
          setDefaultValue(null);
        }
        applyFormat(this, getSqlType(), format, tableInfo);
        bytes = blankValue(this);
      }
      break;
    // Character and binary types keep the length copied from the spec.
    case -3: 
    case -2: 
    case 1: 
    case 12: 
      break;
    case 91: 
    case 92: 
    case 93: 
      // Only a ColumnSpec carries sizes; with a plain spec the date type keeps its copied length.
      if ((spec instanceof ColumnSpec)) {
        applySqlType(this, getSqlType(), ((ColumnSpec)spec).getSizes(), tableInfo);
      }
      bytes = blankValue(this);
      break;
    default: 
      throw ExceptionFactory.create(getName() + " has an unsupported SQL type:" + getTypeName(), 139264);
    }

    // With no default the blank image is used. A default that Operators.containsPlaceholder
    // accepts is not encoded here; writeDefault resolves it at write time instead.
    if (getDefaultValue() == null) {
      bytes = blankValue(this);
    } else if (!Operators.containsPlaceholder(getDefaultValue())) {
      bytes = toBytes(this, getDefaultValue(), charset);
      // toBytes hands a byte[] default back as is, so it is copied; otherwise writeDefault's
      // identity test `default == bytes` would hold and skip resolving.
      if (getDefaultValue() == bytes) {
        bytes = ArgumentUtil.copyOf(bytes);
      }
      switch (getSqlType()) {
      case 1: 
      case 2: 
      case 3: 
      case 12: 
      case 16: 
      case 91: 
      case 92: 
      case -7: 
        // Text-like images are cut or space-padded to the column length, e.g. default "AB" in a
        // 4-byte CHAR becomes "AB  ".
        if (bytes.length != getLength()) {
          byte[] resized;
          if (bytes.length > getLength()) {
            resized = ArgumentUtil.subarray(bytes, 0, getLength());
          } else {
            int j = bytes.length;
            resized = ArgumentUtil.resizeBytes(bytes, 0, bytes.length, getLength());
            for (int i = j; i < resized.length; i++) resized[i] = 32;
          }
          bytes = resized;
        }
        break;
      case -5: 
      case -3: 
      case -2: 
      case 4: 
      case 7: 
      case 8: 
      case 93: 
        // Binary and numeric images are cut or resized to the column length without the space
        // fill.
        if (bytes.length != getLength()) {
          byte[] resized;
          if (bytes.length > getLength()) {
            resized = ArgumentUtil.subarray(bytes, 0, getLength());
          } else {
            resized = ArgumentUtil.resizeBytes(bytes, 0, bytes.length, getLength());
          }
          bytes = resized;
        }
        break;
      case -4: 
      case -1: 
      case 1132: 
      case 1133: 
      case 1134: 
      case 2000: 
      case 2003: 
      case 2004: 
      case 2005: 
      case 2009: 
        // For long types the encoded default becomes the default value itself, so writeDefault
        // copies `bytes` directly; the Pascal marker stays only in `bytes`.
        if (bytes != PASCAL_EMPTY)
          setDefaultValue(bytes);
        break;
      }
    }
  }

  /**
   * When the source is also a Column, the record layout fields are copied too, and `bytes` is
   * shared with the source rather than duplicated.
   */
  public void copyFormatsFrom(com.dorlafen.sql.Column source)
  {
    super.copyFormatsFrom(source);
    if ((source instanceof Column)) {
      Column other = (Column)source;
      offset = other.offset;
      isLob = other.isLob;
      bytes = other.bytes;
      index = other.index;
    }
  }

  /**
   * Resets type, length and blank image from a size array: sizes[0] serves as length or precision
   * and sizes[1] as scale.
   */
  protected static final void applySqlType(Column column, int sqlType, int[] sizes, TextTableInfo tableInfo)
    throws SQLException
  {
    switch (sqlType)
    {
    case -7: 
    case 16: 
      column.setSqlType(sqlType);
      column.setLength(1);
      column.bytes = blankValue(column);
      break;
    case 8: 
      // a double with a usable scale is kept as a decimal; otherwise it is stored as a double
      if ((sizes != null) && (sizes[1] > 0) && (sizes[0] > sizes[1] + 1)) {
        column.setSqlType(2);
        column.setPrecision(sizes[0]);
        column.setScale(sizes[1]);
        column.setLength(sizes[0]);
        column.bytes = blankValue(column);
        break;
      }
    // A DOUBLE without a usable scale falls through here and keeps 8 bytes: sizes {10,2} pass 10 >
    // 3 and become NUMERIC(10,2) with length 10, while sizes {3,2} stay DOUBLE.
    case 4: 
    case -5: 
      column.setSqlType(sqlType);
      column.setLength(sqlType == 4 ? 4 : 8);
      column.bytes = blankValue(column);
      break;
    case 2: 
    case 3: 
      column.setSqlType(sqlType);
      if ((sizes != null) && (sizes[1] > 0) && (sizes[0] > sizes[1] + 1)) {
        column.setLength(sizes[0]);
        column.setScale(sizes[1]);
        column.setPrecision(sizes[0]);
      }
      applyFormat(column, sqlType, (String)null, tableInfo);
      column.bytes = blankValue(column);
      break;
    // VARCHAR needs non-null sizes, since sizes[0] becomes its length.
    case 12: 
      column.setSqlType(sqlType);
      column.setLength(sizes[0]);
      column.bytes = blankValue(column);
      break;
    case 91: 
    case 92: 
    case 93: 
      column.setSqlType(sqlType);
      applyFormat(column, sqlType, (String)null, tableInfo);
      column.bytes = blankValue(column);
    }

    // index takes sizes[0] whenever sizes are given, whatever the type.
    if (sizes != null)
      column.index = sizes[0];
  }

  /**
   * Builds an array of getLength() bytes, so the length must already be set. It holds spaces for
   * text, boolean, decimal and date types, 0x80 then zeros for INTEGER, REAL, DOUBLE and BIGINT,
   * which isBlank looks for, and all zeros for binary and variable types.
   */
  protected static final byte[] blankValue(Column column)
    throws SQLException
  {
    byte[] blank = new byte[column.getLength()];
    switch (column.getSqlType()) {
    case 1: 
    case 2: 
    case 3: 
    case 16: 
    case 91: 
    case 92: 
    case 93: 
    case -7: 
      for (int i = 0; i < blank.length; i++) blank[i] = 32;
      break;
    case 4: 
    case 7: 
    case 8: 
    case -5: 
      blank[0] = -128;
      break;
    case -4: 
    case -3: 
    case -2: 
    case -1: 
    case 12: 
    case 1132: 
    case 1133: 
    case 1134: 
    case 2000: 
    case 2003: 
    case 2004: 
    case 2005: 
    case 2009: 
      break;
    default:
      throw ExceptionFactory.create(column.getName() + " has an unsupported SQL type:" + column.getTypeName(), 139264);
    }

    return blank;
  }

  /**
   * Encodes with toBytes, then lays the result into the slot with writeBytes.
   */
  protected static final void writeValue(byte[] target, int start, int length, Column column, Object value, String charset)
    throws SQLException
  {
    byte[] encoded = toBytes(column, value, charset);
    writeBytes(target, start, length, column, encoded, 0, encoded.length);
  }

  /**
   * A source of length bytes or more is truncated to length. A shorter one is padded with spaces
   * for text-like types and zeros for others, while long types throw. For example, "AB" into a
   * 5-byte CHAR gives "AB   ".
   */
  protected static final void writeBytes(byte[] target, int start, int length, Column column, byte[] source, int sourceStart, int sourceLength) throws SQLException
  {
    if (sourceLength >= length) {
      System.arraycopy(source, sourceStart, target, start, length);
    } else {
      System.arraycopy(source, sourceStart, target, start, sourceLength);
      int fill = 0;
      switch (column.getSqlType()) {
      case 1: 
      case 2: 
      case 3: 
      case 12: 
      case 16: 
      case 91: 
      case 92: 
      case 93: 
      case -7: 
        fill = 32;
        break;
      case -4: 
      case -1: 
      case 1132: 
      case 1133: 
      case 1134: 
      case 2000: 
      case 2003: 
      case 2004: 
      case 2005: 
      case 2009: 
        throw ExceptionFactory.create("Inner error for lob column", 139264);
      }

      for (int j = sourceLength; j < length; j++)
        target[(start + j)] = ((byte)fill);
    }
  }

  /**
   * An absent default, or one that is the `bytes` array itself, is copied from the prepared image,
   * so length must not exceed bytes.length. Any other default is resolved with flags and charset
   * and re-encoded on each write.
   */
  protected static final void writeDefault(byte[] target, int start, int length, Column column, int flags, String charset)
    throws SQLException
  {
    if ((column.getDefaultValue() == null) || (column.getDefaultValue() == column.bytes)) {
      System.arraycopy(column.bytes, 0, target, start, length);
    } else {
      Object resolved = Operators.resolve(column.getDefaultValue(), flags, charset);
      writeValue(target, start, length, column, resolved, charset);
    }
  }

  /**
   * A null value gives the blank image and a byte[] passes through untouched; any other value is
   * converted according to the column type.
   */
  private static final byte[] toBytes(Column column, Object value, String charset)
    throws SQLException
  {
    byte[] result = null;
    if (value == null) {
      result = blankValue(column);
    } else if ((value instanceof byte[])) {
      result = (byte[])value;
    } else {
      switch (column.getSqlType()) {
      case 7: 
        // REAL is stored as the 4-byte bit pattern of the float.
        result = ByteCodec.intToBytes(Float.floatToIntBits(ValueUtil.toFloat(value, charset)));
        break;
      case 4: 
        result = ByteCodec.intToBytes(ValueUtil.toInt(value, charset));
        break;
      case 8: 
        // DOUBLE goes through formatValue first, which must return a Number.
        result = ByteCodec.toLongBytes(Double.doubleToLongBits(((Number)FormattedValue.formatValue(value, column, charset)).doubleValue()));
        break;
      case -5: 
        result = ByteCodec.toLongBytes(ValueUtil.toLong(value, charset));
        break;
      case -7: 
      case 16: 
        // Booleans take one ASCII byte, 'T' or 'F'.
        result = new byte[1];
        if (ValueUtil.toBoolean(value, charset)) result[0] = 84; else
          result[0] = 70;
        break;
      case 91: 
      case 92: 
      case 93: 
        // Dates and times are stored as formatted text; getBytes() here uses the platform default
        // charset, not the charset argument.
        result = ((String)FormattedValue.formatValue(value, column, charset)).getBytes();
        break;
      case -1: 
      case -4: 
        // Marks the column as a LOB. The text "pascalstring", in any case, selects the shared
        // PASCAL_EMPTY marker instead of encoded text.
        column.isLob = true;
        if (((value instanceof String)) && ("pascalstring".equalsIgnoreCase((String)value)))
          result = PASCAL_EMPTY;
        else
          result = ValueUtil.toBytes(value, charset);
        break;
      case 1: 
      case 12: 
      case -3: 
      case -2: 
        result = ValueUtil.toBytes(value, charset);
        break;
      case 2: 
      case 3: 
        BigDecimal decimal;
        // A known scale rounds the value before it is encoded into getLength() bytes;
        // encodeDecimal returns null when the value does not fit, and that becomes an overflow
        // error.
        if (column.getScale() >= 0)
          decimal = ValueUtil.toScaledBigDecimal(value, column.getScale(), charset);
        else {
          decimal = ValueUtil.toDecimal(value, charset);
        }
        result = NumberText.encodeDecimal(decimal, column.getLength(), false);
        if (result == null) throw ExceptionFactory.create("Overflow Error: Can't set " + column.getName() + " with " + value + "!", 139264);
        break;
      default:
        throw ExceptionFactory.create(column.getName() + " has an unsupported SQL type.", 139264);
      }

    }

    return result;
  }

  /**
   * Fixed text types need every byte to be a space, and BINARY falls into the same loop with fill
   * 0. Numeric types need 0x80 followed by zeros. Variable types count as empty when the marker
   * byte is 0 and the next byte is not a space, which FixedRecordTable writes for null. Dates
   * compare against the column's own blank image.
   */
  protected static final boolean isBlank(byte[] data, int start, int length, Column column) {
    int fill = 0;
    switch (column.getSqlType()) {
    case -7: 
    case 1: 
    case 2: 
    case 3: 
    case 16: 
      fill = 32;
    case -2: 
      for (int j = 0; j < length; j++) if (data[(start + j)] != fill) return false;
      return true;
    case 4: 
    case 7: 
    case 8: 
    case -5: 
      if (data[start] == -128) {
        for (int k = 1; k < length; k++) {
          if (data[(start + k)] != fill) return false;
        }
        return true;
      }

      return false;
    case -1: 
    case -3: 
    case -4: 
    case 12: 
    case 1132: 
    case 1133: 
    case 1134: 
    case 2000: 
    case 2003: 
    case 2004: 
    case 2005: 
    case 2009: 
      return (data[start] == 0) && (data[(start + 1)] != 32);
    case 91: 
    case 92: 
    case 93: 
      return ArgumentUtil.compare(column.bytes, data, start, length) == 0;
    }
    return false;
  }

  protected static final Object toObject(byte[] data, int start, int length, Column column, int flags, String charset)
    throws SQLException
  {
    // CHAR and BINARY return a copy of the slice before any blank test, so a blank CHAR comes back
    // as spaces, not null.
    switch (column.getSqlType()) {
    case -2: 
    case 1: 
      return ArgumentUtil.subarray(data, start, length);
    }

    if (isBlank(data, start, length, column)) {
      return null;
    }
    switch (column.getSqlType()) {
    case 2: 
    case 3: 
    case 91: 
    case 92: 
    case 93: 
      return FormattedValue.formatValue(ValueUtil.decode(data, start, length, charset), column, charset);
    case -3: 
      return NumberText.toText(data, start, length, (byte)0, 32);
    case 12: 
      // Flag bit 1 asks for the raw VARCHAR bytes instead of text.
      if ((flags & 0x1) != 0) {
        return ArgumentUtil.subarray(data, start, length);
      }
      return NumberText.toText(data, start, length, (byte)32, flags);
    case 8: {
      long l = ByteCodec.readLong(data, start, length);
      // A stored Long.MIN_VALUE is also returned as null; the same applies to Integer.MIN_VALUE
      // below.
      if (l == -9223372036854775808L) return null;
      return com.dorlafen.global.ValueFactory.newDouble(l);
    }
    case 7: {
      int i = ByteCodec.readInt(data, start, length);
      if (i == -2147483648) return null;
      return new Float(Float.intBitsToFloat(i));
    }
    case 4: {
      int j = ByteCodec.readInt(data, start, length);
      if (j == -2147483648) return null;
      return ValueUtil.valueOf(j);
    }
    case -5: {
      long l = ByteCodec.readLong(data, start, length);
      if (l == -9223372036854775808L) return null;
      return ValueUtil.valueOf(l);
    }
    case -7: 
    case 16: 
      // A space reads as null; 'T', 'Y', 't' and 'y' are true; any other byte is false.
      return data[start] == 32 ? null : data[start] == 84 ? Boolean.TRUE : data[start] != 89 ? (data[start] == 116 ? Boolean.TRUE : data[start] != 121 ? Boolean.FALSE : Boolean.TRUE) : Boolean.TRUE;
    }
    throw ExceptionFactory.create(column.getName() + " has an unsupported SQL type:" + column.getTypeName(), 139264);
  }

  public final boolean equals(Object object)
  {
    if ((object instanceof Column)) {
      Column other = (Column)object;

      // Equality compares the name ignoring case, the layout and flag fields, and the byte image;
      // label, precision and scale are not compared.
      return (getName().equalsIgnoreCase(other.getName())) && (isLob == other.isLob) && (isVariable() == other.isVariable()) && (offset == other.offset) && (getColumnFlags() == other.getColumnFlags()) && (ArgumentUtil.bytesEqual(bytes, other.bytes));
    }

    return false;
  }
}
