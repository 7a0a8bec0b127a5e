/*
 * Converts a column's values to and from fixed-length byte slots, choosing the encoding by the
 * column's java.sql.Types code. The constructor and setupType set each type's byte length and
 * format, and build a default image in value. pickSqlType, filterTypes and adjustPrecision narrow
 * the candidate types and sizes inferred from sample text. Writes go through copyValue, copyObject
 * and copyPadded, which convert with toBytes and then pad or truncate to the slot; reads go
 * through fromBytes, which uses isBlank to turn an empty slot into null. Every read shares the
 * column's format and ParsePosition.
 */
package com.valsalia.sql.text;

import com.valsalia.datetime.FixedByteCodec;
import com.valsalia.expression.ValueUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.TypeCandidates;
import com.valsalia.global.ByteDecoder;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.NumberBytes;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.common.BaseColumn;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

class TextColumn
  extends BaseColumn
{
  String typeName = null;
  /**
   * Marker compared by identity, not content: toBytes returns this exact array for the
   * "pascalstring" LOB value, and the constructor checks for it.
   */
  static final byte[] EMPTY_BYTES = new byte[1];
  /**
   * Set by toBytes whenever a LOB-typed column converts a non-null, non-byte[] value.
   */
  boolean lobFlag;
  boolean lobType;
  int precision;
  int length;
  /**
   * Byte image of the default value at the column's length, copied by copyValue when the default
   * needs no evaluation.
   */
  byte[] value;
  private Format format;
  /**
   * Non-null only when a caller or the context supplied a format, and fromBytes uses that to
   * choose format parsing over generic conversion.
   */
  private ParsePosition parsePosition;
  /**
   * Stays -1 unless setupType receives a sizes array, which sets it to sizes[0].
   */
  protected int width = -1;
  
  public String getTypeName()
  {
    return this.typeName;
  }
  
  protected TextColumn(ColumnInfo info, CsvContext context, String encoding)
    throws SQLException
  {
    setColumnInfo(info);
    this.typeName = info.getName();
    // Computed before the switch, so types not listed in isLobType keep false unless the LOB
    // branch below sets it.
    this.lobType = isLobType(getSqlType());
    switch (getSqlType())
    {
    case -5: 
      setLength(8);
      break;
    case 4: 
      setLength(4);
      break;
    case 7: 
      setLength(4);
      break;
    case 6: 
      // FLOAT is handled as DOUBLE
      setSqlType(8);
    case 8: 
      setLength(8);
      break;
    case -7: 
    case 16: 
      setLength(1);
      break;
    case 2: 
    case 3: 
      // Precision defaults to 10 when unset; with scale 0 the length equals the precision.
      if (getPrecision() <= 0) {
        setPrecision(10);
      }
      if (getScale() <= 0)
      {
        setScale(0);
        setLength(getPrecision());
      }
      else
      {
        // Scale is clamped to precision and one extra byte is reserved, e.g. precision 8 scale 2
        // gives length 9, matching setupType, which sets precision to width minus one when the
        // scale is positive.
        if (getScale() > getPrecision()) {
          setScale(getPrecision());
        }
        setLength(getPrecision() + 1);
      }
      // a String default value of a numeric column is taken as its format pattern
      String str = null;
      if ((getDefaultValue() instanceof String))
      {
        str = (String)getDefaultValue();
        setDefaultValue(null);
      }
      setupFormat(this, getSqlType(), str, context);
      break;
    case 12: 
    case 1: 
    case -2: 
    case -3: 
      break;
    case 91: 
    case 92: 
    case 93: 
      // A non-null info format skips setupFormat's length step, so the length stays as
      // setColumnInfo set it; a null one takes the pattern's byte length.
      setupFormat(this, getSqlType(), info.getFormat(), context);
      break;
    case -1: 
    case -4: 
    case 2000: 
    case 2004: 
    case 2005: 
      setLength(20);
      this.lobType = true;
      break;
    default: 
      throw SQLState.SQLException(this.typeName + " has an unsupported SQL type.", 139264);
    }
    if (getDefaultValue() == null)
    {
      // With no default, value is the blank image that isBlank later recognises as null.
      this.value = blankBytes(this);
    }
    else if (!ValueUtil.isDynamic(getDefaultValue()))
    {
      this.value = toBytes(this, getDefaultValue(), encoding);
      // A byte[] default comes back from toBytes as the same object, so it is copied to keep value
      // from aliasing the default before it is resized.
      if (getDefaultValue() == this.value) {
        this.value = ByteArrays.copy(this.value);
      }
      switch (getSqlType())
      {
      case 12: 
      case 1: 
      case 2: 
      case 3: 
      case -7: 
      case 16: 
      case 91: 
      case 92: 
        // Text-like types are padded with spaces (32) up to the length or cut to it.
        if (this.value.length == getLength()) {
          return;
        }
        if (this.value.length > getLength())
        {
          this.value = ByteArrays.subArray(this.value, 0, getLength());
        }
        else
        {
          int oldLength = this.value.length;
          this.value = ByteArrays.resize(this.value, 0, this.value.length, getLength());
          // Fill only the newly added tail, starting at the old length, so the converted bytes
          // stay intact.
          for (int j = oldLength; j < this.value.length; j++) {
            this.value[j] = 32;
          }
        }
        break;
      case -5: 
      case 4: 
      case -3: 
      case -2: 
        if (this.value.length == getLength()) {
          return;
        }
        if (this.value.length > getLength()) {
          this.value = ByteArrays.subArray(this.value, 0, getLength());
        } else {
          this.value = ByteArrays.resize(this.value, 0, this.value.length, getLength());
        }
        break;
      case 7: 
      case 8: 
      case 93: 
        if (this.value.length == getLength()) {
          return;
        }
        if (this.value.length > getLength()) {
          this.value = ByteArrays.subArray(this.value, 0, getLength());
        } else {
          this.value = ByteArrays.resize(this.value, 0, this.value.length, getLength());
        }
        break;
      case -1: 
      case -4: 
      case 2000: 
      case 2004: 
      case 2005: 
        // For LOBs the default becomes the byte image itself, which makes getDefaultValue() ==
        // value and routes copyValue to evaluate it on each write; the EMPTY_BYTES marker leaves
        // the default unchanged.
        if (this.value == EMPTY_BYTES) {
          return;
        }
        setDefaultValue(this.value);
        break;
      }
    }
  }
  
  private static final void setupFormat(TextColumn column, int sqlType, String format, CsvContext context)
    throws SQLException
  {
    // Flag for a supplied format; only then is a ParsePosition created, so that fromBytes parses
    // with the format.
    int i = 0;
    if (format != null)
    {
      i = 1;
    }
    else
    {
      switch (sqlType)
      {
      case 2: 
      case 3: 
        // The context's comment string acts as the numeric pattern; the format still counts as
        // supplied when only formatSymbols is set.
        format = context.comment;
        if ((format == null) && (context.formatSymbols == null)) {
          break;
        }
        i = 1;
        break;
      case 93: 
        format = context.eol;
        if (format == null) {
          // Built-in patterns set the length but leave the flag off, so reads fall back to
          // ValueConverter.toDateTime while writes still use this pattern; "yyyy-MM-dd HH:mm:ss"
          // gives length 19.
          format = "yyyy-MM-dd HH:mm:ss";
        } else {
          i = 1;
        }
        // getBytes() uses the platform default charset, so the slot length is the pattern's byte
        // count in that charset.
        column.setLength(format.getBytes().length);
        break;
      case 91: 
        format = context.separator;
        if (format == null) {
          format = "yyyy-MM-dd";
        } else {
          i = 1;
        }
        column.setLength(format.getBytes().length);
        break;
      case 92: 
        format = context.quoter;
        if (format == null) {
          format = "HH:mm:ss";
        } else {
          i = 1;
        }
        column.setLength(format.getBytes().length);
        break;
      }
    }
    if (i != 0) {
      column.parsePosition = new ParsePosition(0);
    }
    try
    {
      switch (sqlType)
      {
      case 2: 
      case 3: 
        // A DecimalFormat is created even with no pattern or symbols, but without a ParsePosition
        // fromBytes will not use it.
        DecimalFormat decimalFormat;
        if (context.formatSymbols == null)
        {
          if (format == null) {
            decimalFormat = new DecimalFormat();
          } else {
            decimalFormat = new DecimalFormat(format);
          }
        }
        else if (format == null)
        {
          decimalFormat = new DecimalFormat();
          decimalFormat.setDecimalFormatSymbols(context.formatSymbols);
        }
        else
        {
          decimalFormat = new DecimalFormat(format, context.formatSymbols);
        }
        column.format = decimalFormat;
        break;
      case 93: 
        column.format = new SimpleDateFormat(format, Locale.US);
        break;
      case 91: 
        column.format = new SimpleDateFormat(format, Locale.US);
        break;
      case 92: 
        column.format = new SimpleDateFormat(format, Locale.US);
      }
    }
    catch (IllegalArgumentException e)
    {
      // A malformed pattern makes the DecimalFormat or SimpleDateFormat constructor throw
      // IllegalArgumentException, rethrown here as SQLException.
      throw SQLState.SQLException(null, e, 270337);
    }
    // Rebuilds the blank image because the length may have just changed.
    column.value = blankBytes(column);
  }
  
  /**
   * Rewrites a column to the type inferred from sample text; sizes[0] is the width and sizes[1]
   * the scale, as filled in by adjustPrecision.
   */
  protected static final void setupType(TextColumn column, int sqlType, int[] sizes, CsvContext context)
    throws SQLException
  {
    switch (sqlType)
    {
    default: 
      break;
    case 8: 
      // A DOUBLE with a positive scale and room for the digits plus one more becomes a NUMERIC of
      // that width, e.g. sizes {8,2} gives precision 7, scale 2, length 8.
      if ((sizes != null) && 
        (sizes[1] > 0) && (sizes[0] > sizes[1] + 1))
      {
        column.lobType = false;
        column.setSqlType(2);
        column.setPrecision(sizes[0]);
        column.setScale(sizes[1]);
        column.setLength(sizes[0]);
        if (column.getScale() > 0) {
          column.setPrecision(column.getPrecision() - 1);
        }
        column.value = blankBytes(column);
        break;
      }
    // A DOUBLE that fails the test above falls through here and keeps type 8 with length 8,
    // because only INTEGER gets length 4.
    case 4: 
    case -5: 
      column.lobType = false;
      column.setSqlType(sqlType);
      column.setLength(sqlType == 4 ? 4 : 8);
      column.value = blankBytes(column);
      break;
    case 2: 
    case 3: 
      // NUMERIC/DECIMAL only gain a format when the context has a comment pattern; otherwise the
      // column is left as it was.
      if (context.comment != null) {
        setupFormat(column, sqlType, null, context);
      }
      break;
    case 91: 
    case 92: 
    case 93: 
      column.lobType = false;
      column.setSqlType(sqlType);
      setupFormat(column, sqlType, null, context);
      break;
    case -7: 
    case 16: 
      column.lobType = false;
      column.setSqlType(sqlType);
      column.setLength(1);
      column.value = blankBytes(column);
      break;
    case 12: 
      column.lobType = false;
      column.setSqlType(sqlType);
      column.setLength(sizes[0]);
      column.value = blankBytes(column);
    }
    if (sizes != null) {
      column.width = sizes[0];
    }
  }
  
  /**
   * Returns a lone candidate as-is; otherwise the first present in the order INTEGER, BIGINT,
   * DOUBLE, DATE, TIME, TIMESTAMP, BIT, e.g. {8,4} yields 4, and LONGVARCHAR (-1) when none match.
   */
  protected static int pickSqlType(TypeCandidates candidates)
  {
    if (candidates.size() == 1) {
      return candidates.get(0);
    }
    if (candidates.contains(4)) {
      return 4;
    }
    if (candidates.contains(-5)) {
      return -5;
    }
    if (candidates.contains(8)) {
      return 8;
    }
    if (candidates.contains(91)) {
      return 91;
    }
    if (candidates.contains(92)) {
      return 92;
    }
    if (candidates.contains(93)) {
      return 93;
    }
    if (candidates.contains(-7)) {
      return -7;
    }
    return -1;
  }
  
  /**
   * Widens sizes from one sample: the width rises to at least minWidth, the candidates are
   * filtered, and if DOUBLE still fits, the scale and width grow to hold the sample.
   */
  protected static void adjustPrecision(TypeCandidates candidates, int[] sizes, int minWidth, String text, String encoding)
  {
    if (sizes[0] < minWidth) {
      sizes[0] = minWidth;
    }
    filterTypes(candidates, text, encoding);
    // text is untrimmed here; filterTypes trims only its own copy.
    if ((text != null) && (candidates.indexOf(8) >= 0) && 
      (sizes[1] < text.length()) && (text.charAt(sizes[1]) != '.'))
    {
      // Digits after the last dot raise the scale, e.g. "12.345" with scale 0 gives scale 3.
      int i = text.lastIndexOf('.');
      if (i > 0) {
        if (text.length() - i - 1 > sizes[1]) {
          sizes[1] = (text.length() - i - 1);
        }
      }
      else if ((sizes[1] > 0) && (sizes[1] + text.length() > sizes[0])) {
        // Without a dot after position 0, the width must hold the scale plus the whole text, e.g.
        // "1234" with sizes {3,2} widens to 6.
        sizes[0] = (sizes[1] + text.length());
      }
    }
  }
  
  protected static void filterTypes(TypeCandidates candidates, String text, String encoding)
  {
    if (text == null) {
      return;
    }
    text = text.trim();
    if (text.length() == 0) {
      return;
    }
    // Walks backwards so removeAt does not shift the indices still to be checked; types not
    // handled in the switch are always kept.
    int i = candidates.size() - 1;
    for (;;)
    {
      if (i < 0) {
        return;
      }
      try
      {
        boolean bool = false;
        switch (candidates.get(i))
        {
        case 91: 
          // Cheap textual rejects run before parsing, e.g. "1.5" drops INTEGER and BIGINT on the
          // dot while DOUBLE survives parsing.
          if ((text.indexOf(":") >= 0) || (text.indexOf(" ") >= 0)) {
            bool = true;
          } else {
            ValueConverter.toDate(text, encoding);
          }
          break;
        case 92: 
          if ((text.indexOf("-") >= 0) || (text.indexOf("/") >= 0) || (text.indexOf(" ") >= 0)) {
            bool = true;
          } else {
            ValueConverter.toTime(text, encoding);
          }
          break;
        case 93: 
          ValueConverter.toTimestamp(text, encoding);
          break;
        case -7: 
          ValueConverter.toBoolean(text);
          break;
        case 8: 
          ValueConverter.parseDouble(text, encoding);
          break;
        case 4: 
          if ((text.indexOf(".") >= 0) || (text.indexOf("e") >= 0) || (text.indexOf("E") >= 0)) {
            bool = true;
          } else {
            ValueConverter.toInt(text, encoding);
          }
          break;
        case -5: 
          if ((text.indexOf(".") >= 0) || (text.indexOf("e") >= 0) || (text.indexOf("E") >= 0)) {
            bool = true;
          } else {
            ValueConverter.toLong(text, encoding);
          }
          break;
        }
        if (bool) {
          candidates.removeAt(i);
        }
      }
      catch (SQLException e)
      {
        candidates.removeAt(i);
      }
      i--;
    }
  }
  
  protected static final boolean isLobType(int sqlType)
  {
    return (sqlType == -1) || (sqlType == -4) || (sqlType == 2004) || (sqlType == 2005) || (sqlType == 2000);
  }
  
  protected static final byte[] blankBytes(TextColumn column)
    throws SQLException
  {
    // Java zero-fills the new array, so binary, LOB and TIMESTAMP blanks are all zeros while text,
    // decimal, date, time and bit blanks are spaces.
    byte[] bytes = new byte[column.getLength()];
    switch (column.getSqlType())
    {
    case 12: 
    case 1: 
    case 2: 
    case 3: 
    case 91: 
    case 92: 
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = 32;
      }
      break;
    case -7: 
    case 16: 
      for (int i = 0; i < bytes.length; i++) {
        bytes[i] = 32;
      }
      break;
    case 4: 
    case -5: 
    case 8: 
    case 7: 
      // -128 in the first byte marks a null number
      bytes[0] = -128;
      break;
    case -3: 
    case -2: 
    case -4: 
    case -1: 
    case 93: 
    case 2000: 
    case 2004: 
    case 2005: 
      break;
    default: 
      throw SQLState.SQLException(column.typeName + " has an unsupported SQL type.", 139264);
    }
    return bytes;
  }
  
  protected static final void copyObject(byte[] dest, int offset, int len, TextColumn column, Object value, String encoding)
    throws SQLException
  {
    byte[] bytes = toBytes(column, value, encoding);
    // The converted value is cut or padded to exactly len bytes of the slot.
    copyPadded(dest, offset, len, column, bytes, 0, bytes.length);
  }
  
  protected static final void copyPadded(byte[] dest, int offset, int len, TextColumn column, byte[] src, int srcOffset, int srcLen)
    throws SQLException
  {
    // A source as long as the slot or longer is truncated to len; a shorter one is padded, e.g.
    // VARCHAR len 5 with "ab" becomes "ab" plus three spaces.
    if (srcLen >= len)
    {
      System.arraycopy(src, srcOffset, dest, offset, len);
    }
    else
    {
      System.arraycopy(src, srcOffset, dest, offset, srcLen);
      byte b = 0;
      switch (column.getSqlType())
      {
      case 12: 
      case 91: 
      case 92: 
      case 1: 
      case 2: 
      case 3: 
        b = 32;
        break;
      case -7: 
      case 16: 
        b = 32;
        break;
      case -4: 
      case -1: 
      case 2000: 
      case 2004: 
      case 2005: 
        // LOB values are never padded here, so a short LOB source is an error.
        throw SQLState.SQLException("Inner error for lob column", 139264);
      default: 
        break;
      }
      for (int i = srcLen; i < len; i++) {
        dest[(offset + i)] = b;
      }
    }
  }
  
  protected static final void copyValue(byte[] dest, int offset, int len, TextColumn column, int flags, String encoding)
    throws SQLException
  {
    // The default being the very same object as value, or a dynamic default, signals a default that
    // must be evaluated on each write; any other default was already converted into value's bytes.
    if ((column.getDefaultValue() == null) || ((column.getDefaultValue() != column.value) && !ValueUtil.isDynamic(column.getDefaultValue())))
    {
      // Copies len bytes of the prebuilt image, so len must not exceed value.length.
      System.arraycopy(column.value, 0, dest, offset, len);
    }
    else
    {
      Object evaluated = ValueUtil.evaluate(column.getDefaultValue(), flags, encoding);
      copyObject(dest, offset, len, column, evaluated, encoding);
    }
  }
  
  private static final byte[] toBytes(TextColumn column, Object value, String encoding)
    throws SQLException
  {
    byte[] bytes;
    if (value == null)
    {
      bytes = blankBytes(column);
      switch (column.getSqlType())
      {
      case 4: 
      case -5: 
      case 8: 
      case 7: 
        bytes[0] = -128;
        break;
      }
    }
    else
    {
      // A byte[] is used as-is without conversion or copying, so callers that keep it must copy it
      // themselves.
      if ((value instanceof byte[]))
      {
        bytes = (byte[])value;
      }
      else
      {
        switch (column.getSqlType())
        {
        case -5: 
          bytes = NumberBytes.encode(ValueConverter.toLong(value, encoding));
          break;
        case 4: 
          bytes = NumberBytes.encodeInt(ValueConverter.toInt(value, encoding));
          break;
        case 8: 
          bytes = NumberBytes.encode(ValueConverter.toDouble(value, encoding));
          break;
        case 7: 
          bytes = NumberBytes.encodeInt(Float.floatToIntBits(ValueConverter.toFloat(value, encoding)));
          break;
        case -7: 
        case 16: 
          bytes = new byte[1];
          if (ValueConverter.toBoolean(value)) {
            // Booleans are stored as ASCII 'T' or 'F'; fromBytes also accepts Y, t and y as true.
            bytes[0] = 84;
          } else {
            bytes[0] = 70;
          }
          break;
        case -3: 
        case -2: 
        case 1: 
        case 12: 
          bytes = ValueConverter.toBytes(value, encoding);
          break;
        case -4: 
        case -1: 
        case 2000: 
        case 2004: 
        case 2005: 
          column.lobFlag = true;
          if ((value instanceof String) && "pascalstring".equalsIgnoreCase((String)value)) {
            bytes = EMPTY_BYTES;
          } else {
            bytes = ValueConverter.toBytes(value, encoding);
          }
          break;
        case 2: 
        case 3: 
          // Encodes at the column length; a null result means the number does not fit and becomes
          // an overflow error.
          bytes = FixedByteCodec.encodeDecimal(ValueConverter.toDecimal(value, column.getScale(), encoding), column.getLength());
          if (bytes == null) {
            throw SQLState.SQLException("Overflow Error: Can't set " + column.typeName + " with " + value + "!", 139264);
          }
          break;
        case 93: 
        {
          Timestamp timestamp = ValueConverter.toTimestamp(value, encoding);
          SimpleDateFormat dateFormat = (SimpleDateFormat)column.format;
          if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
          }
          // Date, time and timestamp text uses getBytes() with the platform default charset, not
          // the encoding argument.
          bytes = dateFormat.format(timestamp).getBytes();
          break;
        }
        case 91: 
        {
          Date date = ValueConverter.toDate(value, encoding);
          SimpleDateFormat dateFormat = (SimpleDateFormat)column.format;
          if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
          }
          bytes = dateFormat.format(date).getBytes();
          break;
        }
        case 92: 
        {
          Time time = ValueConverter.toTime(value, encoding);
          SimpleDateFormat dateFormat = (SimpleDateFormat)column.format;
          if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
          }
          bytes = dateFormat.format(time).getBytes();
          break;
        }
        default: 
          throw SQLState.SQLException(column.typeName + " has an unsupported SQL type.", 139264);
        }
      }
    }
    return bytes;
  }
  
  protected static final boolean isBlank(byte[] buffer, int offset, int len, TextColumn column)
  {
    // b stays 0 for the numeric types, so a null number is -128 followed by only zero bytes.
    byte b = 0;
    switch (column.getSqlType())
    {
    case 12: 
    case 1: 
    case 2: 
    case 3: 
    case 91: 
    case 92: 
      b = 32;
      break;
    case -7: 
    case 16: 
      b = 32;
      break;
    case 7: 
    case 8: 
    case -5: 
    case 4: 
      if (buffer[offset] == -128)
      {
        for (int i = 1; i < len; i++) {
          if (buffer[(offset + i)] != b) {
            return false;
          }
        }
        return true;
      }
      return false;
    case 2000: 
    case 2004: 
    case 2005: 
    case -1: 
    case -4: 
      // A LOB slot counts as blank when its first byte is zero.
      return buffer[offset] == 0;
    case 93: 
    case -2: 
    case -3: 
      break;
    default: 
      return false;
    }
    for (int i = 0; i < len; i++) {
      if (buffer[(offset + i)] != b) {
        return false;
      }
    }
    return true;
  }
  
  protected static final Object fromBytes(byte[] buffer, int offset, int len, TextColumn column, int flags, String encoding)
    throws SQLException
  {
    // CHAR and BINARY return the raw slice before the blank check, so a blank CHAR comes back as
    // spaces, not null.
    switch (column.getSqlType())
    {
    case -2: 
    case 1: 
      return ByteArrays.subArray(buffer, offset, len);
    }
    if (isBlank(buffer, offset, len, column)) {
      return null;
    }
    long l;
    int i;
    switch (column.getSqlType())
    {
    case -7: 
    case 16: 
      if (buffer[offset] == 32) {
        return null;
      }
      // Any first byte other than T, Y, t or y (in ASCII) reads as false.
      if ((buffer[offset] == 84) || (buffer[offset] == 89) || (buffer[offset] == 116) || (buffer[offset] == 121)) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    case -5: 
      l = NumberBytes.decodeLong(buffer, offset, len);
      // The minimum value of the decoded type marks null, mirroring the -128 marker written for
      // null numbers.
      if (l == Long.MIN_VALUE) {
        return null;
      }
      return ValueConverter.valueOf(l);
    case 4: 
      i = NumberBytes.decodeInt(buffer, offset, len);
      if (i == Integer.MIN_VALUE) {
        return null;
      }
      return ValueConverter.valueOf(i);
    case 8: 
      l = NumberBytes.decodeLong(buffer, offset, len);
      if (l == Long.MIN_VALUE) {
        return null;
      }
      // DOUBLE is stored as its long bit pattern and rebuilt from it.
      return ValueConverter.doubleValueOf(l);
    case 7: 
      i = NumberBytes.decodeInt(buffer, offset, len);
      if (i == Integer.MIN_VALUE) {
        return null;
      }
      return new Float(Float.intBitsToFloat(i));
    case 2: 
    case 3: 
      if (column.parsePosition == null) {
        return ValueConverter.toDecimal(ByteDecoder.decode(buffer, offset, len, encoding), column.getScale(), encoding);
      }
      // The ParsePosition is shared column state, so its index is reset before each parse; a
      // failed format parse (null) falls back to generic decimal conversion.
      column.parsePosition.setIndex(0);
      Object number = ((DecimalFormat)column.format).parse(ByteDecoder.decode(buffer, offset, len, encoding), column.parsePosition);
      if (number == null) {
        return ValueConverter.toDecimal(ByteDecoder.decode(buffer, offset, len, encoding), column.getScale(), encoding);
      }
      return ValueConverter.toDecimal(number, column.getScale(), encoding);
    case 12: 
      // Flag bit 0x1 asks for raw VARCHAR bytes; otherwise trailing spaces are trimmed on
      // decoding.
      if ((flags & 0x1) != 0) {
        return ByteArrays.subArray(buffer, offset, len);
      }
      return FixedByteCodec.decodeTrimmed(buffer, offset, len, (byte)32);
    case -3: 
      return FixedByteCodec.decodeTrimmed(buffer, offset, len, (byte)0);
    case 93: 
    case 91: 
    case 92: 
      if (column.parsePosition == null) {
        return ValueConverter.toDateTime(ByteDecoder.decode(buffer, offset, len, encoding), encoding);
      }
      column.parsePosition.setIndex(0);
      // With a supplied pattern SimpleDateFormat parses from index 0 and returns null if the text
      // does not match.
      return ((SimpleDateFormat)column.format).parse(ByteDecoder.decode(buffer, offset, len, encoding), column.parsePosition);
    default: 
      throw SQLState.SQLException(column.typeName + " has an unsupported SQL type.", 139264);
    }
  }
}
