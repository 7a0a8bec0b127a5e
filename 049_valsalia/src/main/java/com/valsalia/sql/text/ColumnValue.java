/*
 * Converts column values of a text table between Java objects and fixed-width byte images, and
 * infers column types from sample text. The constructor normalizes a ColumnInfo's SQL type and
 * byte length, then encodes any constant value into valueBytes. copyFromSource later writes that
 * image, or a per-row evaluated value, into a row buffer. setValueForType, detectSqlType,
 * adjustSizes and checkValueFormat work on a list of candidate types and a sizes pair, where
 * sizes[0] is a width and sizes[1] a count of fraction digits. decodeValue reads a slot back and
 * uses isEmptyValue to map each type's default padding to null.
 */
package com.valsalia.sql.text;

import com.valsalia.codec.BytesCodec;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.BatchResult;
import com.valsalia.global.DateFormats;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharUtil;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.HashUtil;
import com.valsalia.sql.ValueFormatter;

import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Each instance describes one column; the constructor sets the inherited type and length state so
 * that getLength() equals the byte width of the column's slot and of valueBytes.
 */
class ColumnValue extends ValueFormatter
{
  protected ColumnValue(ColumnInfo info, CsvTableState state, String pattern)
    throws SQLException
  {
    // NUMERIC and DECIMAL without a precision are stored as DOUBLE
    if( (info.getSqlType() == Types.NUMERIC || info.getSqlType() == Types.DECIMAL) && info.getPrecision() <= 0 ) info.setSqlType(Types.DOUBLE);

    copyFrom(info);

    columnName = info.getColumnName();
    isLob = isLobType(getSqlType());

    // Cases that reassign the type fall through into the case of the new type, so they pick up its
    // length.
    switch( getSqlType() )
    {
      case Types.BIT:
      case Types.BOOLEAN:
        setLength(1);
        break;

      case Types.TINYINT:
      case Types.SMALLINT:
      case 1115:
      case 1116:
        // Falls through to INTEGER, so every one of these is stored in 4 bytes.
        setSqlType(Types.INTEGER);
      case Types.INTEGER:
        setLength(4);
        break;

      case Types.BIGINT:
        setLength(8);
        break;

      case Types.OTHER:
      case 1113:
      case 1114:
      case 1117:
        // Falls through to the LOB cases, giving these types a 20 byte slot and isLob set to true.
        setSqlType(Types.BLOB);
      case Types.LONGVARBINARY:
      case Types.LONGVARCHAR:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
      case Types.CLOB:
        setLength(20);
        isLob = true;
        break;

      case Types.VARBINARY:
      case Types.BINARY:
      case Types.CHAR:
      case Types.VARCHAR:
        break;

      case Types.NUMERIC:
      case Types.DECIMAL:
        String numberPattern;
        // Example: precision 10 with scale 0 gives length 11; precision 10 with scale 3 gives
        // length 12; a scale of 12 against precision 10 is first clamped to 10.
        if( getScale() <= 0 )
        {
          setScale(0);
          setLength(getPrecision() + 1);
        }
        else {
          if( getScale() > getPrecision() ) setScale(getPrecision());
          setLength(getPrecision() + 2);
        }
        numberPattern=null;
        // A String value here is used as the number pattern and then cleared, so the null-value
        // branch below rebuilds valueBytes with default bytes.
        if( getValue() instanceof String )
        {
          numberPattern = (String)getValue();
          setValue(null);
        }
        applyFormat(this, getSqlType(), numberPattern, state);
        valueBytes = createDefaultBytes(this);
        break;

      case Types.FLOAT:
      case 1112:
        setSqlType(Types.DOUBLE);
      case Types.DOUBLE:
        setLength(8);
        break;

      case Types.REAL:
        setLength(4);
        break;

      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        applyFormat(this, getSqlType(), info.getTableName(), state);
        valueBytes = createDefaultBytes(this);
        break;

      default:
        throw SQLState.SQLException(columnName + " has an unsupported SQL type:" + HashUtil.typeName(getSqlType(), false), 139264);
    }

    // A null value gives the type's empty image; a value that still has unresolved parts keeps
    // whatever valueBytes the switch above set.
    if( getValue() == null )
    {
      valueBytes = createDefaultBytes(this);
    }
    else if( !Evaluator.hasUnresolved(getValue()) )
    {
      valueBytes = convertToBytes(this, getValue(), pattern);
      // convertToBytes returns a byte[] value as the same reference, so it is copied to keep
      // valueBytes from sharing the caller's array.
      if( getValue() == valueBytes )
        valueBytes = ArrayUtil.copyOf(valueBytes);

      switch( getSqlType() )
      {
        case Types.BIT:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
          // Text-like types are cut to the slot length or padded with spaces; for example "ab" in
          // a CHAR(5) column becomes "ab   ".
          if( valueBytes.length == getLength() ) break;
          if( valueBytes.length > getLength() )
            valueBytes = ArrayUtil.subArray(valueBytes,0,getLength());
          else {
            int oldLength = valueBytes.length;
            valueBytes = ArrayUtil.resize(valueBytes, 0, valueBytes.length, getLength());
            for(int i=oldLength; i < valueBytes.length; i++)
              valueBytes[i] = ' ';
          }
          break;

        case Types.BIGINT:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.INTEGER:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.TIMESTAMP:
          // Binary and numeric images are cut or extended by ArrayUtil.resize, without the space
          // fill used above.
          if( valueBytes.length == getLength() )
            break;
          if( valueBytes.length > getLength() )
            valueBytes = ArrayUtil.subArray(valueBytes, 0, getLength());
          else
            valueBytes = ArrayUtil.resize(valueBytes, 0, valueBytes.length, getLength());
          break;

        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
          // Unless the value mapped to the shared emptyBytes marker, the value is replaced by its
          // bytes. This makes getValue() the same object as valueBytes, which is the test
          // copyFromSource uses to re-evaluate the value per row.
          if( valueBytes == emptyBytes )
            break;
          setValue(valueBytes);
          break;
      }
    }
  }

  /**
   * Stays -1 unless setValueForType receives a sizes array.
   */
  protected int size = -1;

  /**
   * hasLobData is set once convertToBytes encodes a LONGVARBINARY or LONGVARCHAR value.
   */
  boolean hasLobData,
          isLob;

  /**
   * A shared one-byte marker that is compared by identity, never by content.
   */
  static final byte emptyBytes[] = new byte[1];

  int sizeHint;

  int maxSize;

  /**
   * Encoded image of the column's default or constant value, getLength() bytes long for the
   * fixed-width types.
   */
  byte valueBytes[];

  /**
   * Returns column name of this column.
   * @return column (or field) name of this column.
   */
  public String getColumnName() { return columnName; }

  /** A column value is labelled by its column name, as ColumnInfo is. */
  public String getLabel() { return columnName; }

  String columnName = null;

  /**
   * Sets a column to an inferred type, using sizes from adjustSizes, and rebuilds its default
   * bytes. The VARCHAR case reads sizes[0], so it needs a non-null sizes array.
   */
  protected static final void setValueForType(
      ColumnValue column, int sqlType, int sizes[], CsvTableState state)
      throws SQLException
  {
    switch(sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN:
        column.isLob = false;
        column.setSqlType(sqlType);
        column.setLength(1);
        column.valueBytes = createDefaultBytes(column);
        break;

      case Types.DOUBLE:
        // a double with a known scale is kept as a fixed point number
        if( sizes != null && sizes[1] > 0 && sizes[0] > sizes[1]+1 )
        {
          column.isLob = false;
          column.setSqlType(Types.NUMERIC);
          column.setPrecision(sizes[0]);
          column.setScale(sizes[1]);
          column.setLength(sizes[0]);
          if( column.getScale() > 0 )
            column.setPrecision(column.getPrecision() - 1);
          column.valueBytes = createDefaultBytes(column);
          break;
        }
      case Types.BIGINT:
      case Types.INTEGER:
        column.isLob = false;
        column.setSqlType(sqlType);
        // Reached by BIGINT, INTEGER and a falling-through DOUBLE; only INTEGER gets 4 bytes.
        column.setLength(sqlType == Types.INTEGER ? 4 : 8);
        column.valueBytes = createDefaultBytes(column);
        break;

      case Types.NUMERIC:
      case Types.DECIMAL:
        // Without a decimal format in the table state, the column is left as it is.
        if( state.decimalFormat != null )
        {
          applyFormat(column, sqlType, (String)null, state);
          column.valueBytes = createDefaultBytes(column);
        }
        break;

      case Types.VARCHAR:
        column.isLob = false;
        column.setSqlType(sqlType);
        column.setLength(sizes[0]);
        column.valueBytes = createDefaultBytes(column);
        break;

      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        column.isLob = false;
        column.setSqlType(sqlType);
        applyFormat(column, sqlType, (String)null, state);
        column.valueBytes = createDefaultBytes(column);
        break;
    }

    // sizes[0] is recorded even for types the switch did not handle.
    if( sizes != null ) column.size = sizes[0];
  }

    /**
     * A single candidate wins outright. Otherwise the order of the checks sets the precedence, so
     * {BIGINT, DOUBLE} yields BIGINT and {INTEGER, BIGINT, DOUBLE} yields INTEGER. It returns -1
     * when none of these types remain.
     */
    protected static int detectSqlType(BatchResult types)
    {
      if( types.size() == 1 ) return types.get(0);

      if(types.contains(Types.INTEGER)) return Types.INTEGER;
      if(types.contains(Types.BIGINT)) return Types.BIGINT;
      if(types.contains(Types.DOUBLE)) return Types.DOUBLE;

      if(types.contains(Types.DATE)) return Types.DATE;
      if(types.contains(Types.TIME)) return Types.TIME;
      if(types.contains(Types.TIMESTAMP)) return Types.TIMESTAMP;

      if(types.contains(Types.BIT)) return Types.BIT;
      return -1;
    }

    /**
     * Widens the running sizes for one sample value and prunes the candidate types. sizes[0] is
     * first raised to at least minSize.
     */
    protected static void adjustSizes(BatchResult types, int sizes[], int minSize, String value, String pattern, CsvTableState state)
    {
      if( sizes[0] < minSize )  sizes[0] = minSize;
      checkValueFormat(types, value, pattern, state);
      // Only acts while DOUBLE is still a candidate, and only when the character at index sizes[1]
      // of the untrimmed value is not a decimal point.
      if( value != null &&
          types.indexOf(Types.DOUBLE) >= 0 &&
          sizes[1] < value.length() &&
          value.charAt(sizes[1]) != '.' )
      {
        // Example: "123.456" with sizes[1] = 2 has its point at index 3, which gives 3 fraction
        // digits, so sizes[1] becomes 3.
        int i = value.lastIndexOf('.');
        if( i > 0 )
        {
          if( value.length() - i -1 > sizes[1] )
            sizes[1] = value.length() - i -1;
        }
        else if( sizes[1] > 0 && sizes[1] + value.length() > sizes[0] )
          sizes[0] = sizes[1] + value.length();
      }
    }

    // Removes every candidate type that the value cannot be parsed as.
    protected static void checkValueFormat(
	    BatchResult types,
		String value,
		String pattern,
		CsvTableState state)
    {
      // Null or blank samples prune nothing, so they never narrow the inferred type.
      if( value == null ) return;
      value = value.trim();
      if(value.length() == 0) return;

      // The loop walks backwards so that remove(i) does not skip the next candidate.
      for(int i= types.size()-1; i >= 0; i--)
      {
        try
        {
          // Each converter call exists only to throw on bad input; an SQLException removes the
          // candidate in the catch below.
          switch(types.get(i))
          {
            case Types.BIT:
              ValueConverter.toBoolean(value);
              break;
            case Types.BIGINT:
              // Integer candidates reject a decimal point or an exponent before parsing, so "1.0"
              // or "1e3" cannot keep BIGINT or INTEGER.
              if( value.indexOf(".") >= 0 || value.indexOf("e") >= 0 || value.indexOf("E") >= 0 ||
                  !ValueConverter.isNumber(value, state.decimalSymbols) )
              {
                types.remove(i);
                break;
              }

              ValueConverter.toLong(value, pattern);
              break;

            case Types.INTEGER:
              if( value.indexOf(".") >= 0 || value.indexOf("e") >= 0 || value.indexOf("E") >= 0 ||
                  !ValueConverter.isNumber(value, state.decimalSymbols) )
              {
                types.remove(i);
                break;
              }

              ValueConverter.toInt(value, pattern);
              break;
            case Types.DOUBLE:
              if( !ValueConverter.isNumber(value, state.decimalSymbols) )
              {
                types.remove(i);
                break;
              }

              ValueConverter.toDouble(value, pattern, state.decimalSymbols);
              break;

            case Types.DATE:
              SimpleDateFormat sdf = DateFormats.getFormat(state.dateFormat, state.locale);
              // Without a configured date format, text with a colon or a space is taken not to be
              // a date.
              if( sdf == null && (value.indexOf(":") >=0 || value.indexOf(" ") >= 0) )
              {
                types.remove(i);
                break;
              }

              ValueConverter.toDate(value, pattern, sdf);
              break;

            case Types.TIME:
              SimpleDateFormat sdfTime = DateFormats.getFormat(state.timeFormat, state.locale);
              if( sdfTime == null  && (value.indexOf("-") >=0 || value.indexOf("/") >= 0 || value.indexOf(" ") >= 0) )
              {
                types.remove(i);
                break;
              }

              ValueConverter.toTime(value, pattern, sdfTime);
              break;

            case Types.TIMESTAMP:
              sdfTime = DateFormats.getFormat(state.timestampFormat, state.locale);
              // Without a configured timestamp format, a value needs both a colon and a space to
              // stay a TIMESTAMP candidate.
              if( sdfTime == null  && (value.indexOf(":") <0 || value.indexOf(" ") < 0) )
              {
                types.remove(i);
                break;
              }

              ValueConverter.toTimestamp(value, pattern, sdfTime);
              break;
          }
        }
        catch(SQLException e)
        {
          types.remove(i);
        }
      }
    }
    /**
     * Used by the constructor before its switch. Types that the switch later turns into BLOB get
     * isLob set there instead.
     */
    protected static final boolean isLobType(int i)
    {
      switch(i)
      {
        case Types.LONGVARCHAR:
        case Types.LONGVARBINARY:
        case Types.BLOB:
        case Types.CLOB:
        case Types.JAVA_OBJECT:
          return true;
      }
      return false;
    }
    /**
     * Builds the empty image of a column: all spaces for text-like types, a 0x80 first byte with
     * zeros after it for numbers, and all zeros for binary, LOB and TIMESTAMP. For example,
     * INTEGER gives {0x80,0,0,0}. Types the constructor normalizes away, such as SMALLINT, throw
     * here.
     */
    protected static final byte[] createDefaultBytes(ColumnValue column)
      throws SQLException
    {
      byte c[] = new byte[column.getLength()];

      switch(column.getSqlType())
      {
        case Types.BIT:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
          for(int i= 0; i < c.length; i++)
            c[i] = ' ';
          break;
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.REAL:
        case Types.DOUBLE:
          // 0x80 in the first byte marks a null number
          c[0] = (byte)0x80;
          break;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.TIMESTAMP:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
          break;

        default:
          throw  SQLState.SQLException(column.columnName + " has an unsupported SQL type:" + HashUtil.typeName(column.getSqlType(), false), 139264);
      }
      return c;
    }
    /**
     * Encodes value for the column and writes it into src at srcPos, fitted to length_ bytes.
     */
    protected static final void copyValue(byte src[], int srcPos, int length_, ColumnValue column, Object value, String pattern)
      throws SQLException
    {
      byte bytes[] = convertToBytes(column, value, pattern);

      copyBytesPadded(src, srcPos, length_, column, bytes, 0, bytes.length);
    }
    /**
     * Writes into src, not from it. Longer input is cut to length_. Shorter input is padded with
     * spaces for text-like types and zeros otherwise. LOB types throw rather than pad.
     */
    protected static final void copyBytesPadded(byte src[], int srcPos, int length_, ColumnValue column, byte bytes[], int srcPos_2, int byteLength)
      throws SQLException
    {
      if( byteLength >= length_ )
      {
        System.arraycopy(bytes, srcPos_2, src, srcPos, length_);
      }
      else {
        System.arraycopy(bytes, srcPos_2, src, srcPos, byteLength);

        int fillVal = 0;
        switch(column.getSqlType())
        {
          case Types.BIT:
          case Types.CHAR:
          case Types.NUMERIC:
          case Types.DECIMAL:
          case Types.VARCHAR:
          case Types.BOOLEAN:
          case Types.DATE:
          case Types.TIME:
            fillVal = ' ';
            break;
          case Types.LONGVARBINARY:
          case Types.LONGVARCHAR:
          case Types.JAVA_OBJECT:
          case Types.BLOB:
          case Types.CLOB:
            throw SQLState.SQLException("Inner error for lob column", 139264);
        }
        for(int i = byteLength; i < length_; i++)
          src[srcPos+i] =(byte)fillVal;
      }
    }
    protected static final void copyFromSource(byte src[], int srcPos, int length_, ColumnValue column, int rowNumber, String pattern)
      throws SQLException
    {
      // A value that is the same object as valueBytes is evaluated again for rowNumber and then
      // encoded. Any other column copies its prebuilt image, which must hold at least length_
      // bytes.
      if( column.getValue() != null && column.getValue() == column.valueBytes)
        copyValue(src, srcPos, length_,
                  column, Evaluator.convertValue(column.getValue(), rowNumber, pattern), pattern);
      else
        System.arraycopy(column.valueBytes, 0, src, srcPos, length_);
    }
    private static final byte[] convertToBytes(ColumnValue column, Object value, String pattern)
      throws SQLException
    {
      byte bytes[] = null;

      if( value == null )
      {
        // Null gives the column's empty image, so decodeValue reads it back as null.
        bytes = createDefaultBytes(column);

        switch(column.getSqlType())
        {
          case Types.BIGINT:
          case Types.INTEGER:
          case Types.REAL:
          case Types.DOUBLE:
            bytes[0] = (byte)0x80;
        }
      }
      else if( value instanceof byte[] )
      {
        // Returned as the same array, not a copy; callers that keep the result copy it themselves.
        bytes = (byte[])value;
      }
      else
      {
        int i;
        switch(column.getSqlType())
        {
          case Types.BIT:
          case Types.BOOLEAN:
            bytes = new byte[1];

            byte loc = ValueConverter.toBoolean(value) ? (byte)'T' : (byte)'F';
            bytes[0] = loc;
            break;
          case Types.BIGINT:
            long l = ValueConverter.toLong(value, pattern);
            bytes = CharUtil.longToBytes(l);
            break;
          case Types.LONGVARBINARY:
          case Types.LONGVARCHAR:
            column.hasLobData = true;
            // That exact text, ignoring case, maps to the shared emptyBytes marker instead of
            // being encoded.
            if( value instanceof String
               && "pascalstring".equalsIgnoreCase((String)value)) //$NON-NLS-1$
            {
              bytes = emptyBytes;
            }
            else {
              bytes = ValueConverter.toBytes(value, pattern);
            }
            break;
          case Types.VARBINARY:
          case Types.BINARY:
          case Types.CHAR:
          case Types.VARCHAR:
            bytes = ValueConverter.toBytes(value, pattern);
            break;
          case Types.NUMERIC:
          case Types.DECIMAL:
            bytes = BytesCodec.encodeNumber(ValueConverter.toBigDecimal(value, column.getScale(), pattern), column.getLength());
            // A null result from encodeNumber means the value does not fit the column length,
            // which is reported as an overflow.
            if( bytes == null )
              throw SQLState.SQLException("Overflow Error: Can't set " + column.columnName + " with " +
                                          value + "!", 139264);
            break;
          case Types.INTEGER:
            i = ValueConverter.toInt(value, pattern);
            bytes = CharUtil.intToBytes(i);
            break;
          case Types.REAL:
            i = Float.floatToIntBits(ValueConverter.toFloat(value, pattern));
            bytes = CharUtil.intToBytes(i);
            break;
          case Types.DOUBLE:
            // formatValue must return a Number here, and a String in the date and time case below;
            // the casts depend on this.
            value = ValueFormatter.formatValue(value, column, pattern);
            l = ValueConverter.encodeDouble(((Number)value).doubleValue());
            bytes =CharUtil.longToBytes(l);
            break;
          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP:
            value = ValueFormatter.formatValue(value, column, pattern);
            String text = (String)value;
            // Uses the platform default charset.
            bytes = text.getBytes();

            break;
          default:
            throw SQLState.SQLException(column.columnName + " has an unsupported SQL type.", 139264);
        }
      }
      return bytes;
    }
    /**
     * Tests whether a slot holds the empty image that createDefaultBytes produced. For numbers,
     * fill stays 0, so {0x80,0,0,0} is empty while {0x80,0,0,1} is not. LOB slots count as empty
     * when their first byte is 0.
     */
    protected static final boolean isEmptyValue(byte b[], int off, int length, ColumnValue column)
    {
      int fill = 0;
      switch(column.getSqlType())
      {
        case Types.BIT:
        case Types.CHAR:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.TIME:
          fill = ' ';
          break;

        case Types.BIGINT:
        case Types.INTEGER:
        case Types.REAL:
        case Types.DOUBLE:
          if( b[off] == (byte)0x80 )
          {
            for(int i = 1; i < length; i++)
              if( b[off+i] != fill) return false;
            return true;
          }
          else
            return false;

        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
          if( b[off] == 0 )
            return true;
          else
            return false;

        case Types.VARBINARY:
        case Types.BINARY:
        case Types.TIMESTAMP:
          break;

        default:
          return false;
      }
      // Reached by the text-like types, which need all spaces, and by binary and TIMESTAMP, which
      // need all zeros.
      for(int i = 0; i < length; i++)
        if( b[off+i] != fill ) return false;
      return true;
    }
    protected static final Object decodeValue(byte bytes[], int offset, int length, ColumnValue column, int ignoreSpaceFlag, String pattern)
      throws SQLException
    {
      switch(column.getSqlType())
      {
        // BINARY and CHAR return the raw slice, padding included, and are never mapped to null.
        case Types.BINARY:
        case Types.CHAR:
          return ArrayUtil.subArray(bytes, offset, length);
        default:
          if( isEmptyValue(bytes, offset, length, column) )
            return null;

          switch(column.getSqlType())
          {
            case Types.BIT:
            case Types.BOOLEAN:
              if( bytes[offset] == ' ' ) return null;

              // Only T, Y, t and y read as true; any other non-space byte reads as false.
              boolean loc = (bytes[offset] == 'T' || bytes[offset] == 'Y' ||
                             bytes[offset] == 't' || bytes[offset] == 'y');
              return loc ? Boolean.TRUE : Boolean.FALSE ;
            case Types.BIGINT:
            {
              long num64 = CharUtil.bytesToLong(bytes, offset, length);
              // Long.MIN_VALUE is also treated as null, and Integer.MIN_VALUE in the 4 byte cases
              // below.
              if( num64 == Long.MIN_VALUE ) return null;
              return ValueConverter.box(num64);
            }
            case Types.VARBINARY:
              // Trailing zero bytes are the padding added by copyBytesPadded, so they are
              // stripped.
              return ArrayUtil.trimEnd(ArrayUtil.subArray(bytes, offset, length), (byte)0);
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
              // Fixed-point numbers and dates are stored as text, so they are decoded and then
              // parsed with the column's format.
              String text = ByteConverter.decode(bytes, offset, length, pattern);
              return ValueFormatter.parseValue(text, column, pattern);
            case Types.INTEGER:
            {
              int num = CharUtil.bytesToInt(bytes, offset, length);
              if( num == Integer.MIN_VALUE ) return null;
              return ValueConverter.box(num);
            }
            case Types.REAL:
            {
              int num = CharUtil.bytesToInt(bytes, offset, length);
              if( num == Integer.MIN_VALUE ) return null;
              return new Float(Float.intBitsToFloat(num));
            }
            case Types.DOUBLE:
            {
              long num64 = CharUtil.bytesToLong(bytes, offset, length);
              if( num64 == Long.MIN_VALUE ) return null;
              return ValueConverter.decodeDouble(num64);
            }
            case Types.VARCHAR:
              // Bit 1 of ignoreSpaceFlag keeps trailing spaces; otherwise the space padding is
              // trimmed.
              if( (ignoreSpaceFlag & 1) != 0 )
              {
                return ArrayUtil.subArray(bytes, offset, length);
              }
              return ArrayUtil.trimEnd(ArrayUtil.subArray(bytes, offset, length), (byte)' ');
            default:
              throw SQLState.SQLException(column.columnName + " has an unsupported SQL type:" + HashUtil.typeName(column.getSqlType(), false), 139264);
          }
      }
    }
}
