package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.concurrent.FileOpener;
import com.dorlafen.concurrent.RowBuffer;
import com.dorlafen.codec.Base64Encoder;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntMap;
import com.dorlafen.global.Jsonable;
import com.dorlafen.global.ParameterSource;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TextCodec;
import com.dorlafen.global.Unicode;
import com.dorlafen.global.XmlBuffer;
import com.dorlafen.json.JsonWriter;
import com.dorlafen.sql.ResultCursor;
import com.valsalia.graph.Splitter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CursorUtil {
  
  public static final int FORMAT_CODE = 2;
  
  protected static void exportCsv(
    ResultSet resultSet, FileObject file, FormatSettings settings, ConnectOptions options
  ) throws SQLException {
    // _CSV_Header
    boolean writeColumnNames = ConnectOptions.getBoolean(options.properties, "_CSV_Header", true);
    String encoding = options.encoding;
    //_CSV_EOL
    String lineEOLString = ParameterSource.lineSeparator();
    String str = options.properties.getProperty("_CSV_EOL");
    // An empty _CSV_EOL keeps the platform line separator.
    if (str != null && str.length() > 0) {
      lineEOLString = TextCodec.toText(Unicode.unescapeBytes(TextCodec.toBytes(str, encoding)), encoding);
    }
    // _CSV_Comment
    String commentText = null;
    int[] repeatedFlag = new int[1];
    str = options.properties.getProperty("_CSV_Comment");
    if (str != null) {
      commentText = TextCodec.toText(Unicode.normalize(str.toCharArray()));
      // It can be an empty string.
      if (commentText.length() > 0) {
        commentText = expandRepeatedText(repeatedFlag, lineEOLString, commentText, encoding);
      }
    }
    // _CSV_Separator
    byte[] delimiter = {','};  // default
    str = options.properties.getProperty("_CSV_Separator");
    if (str != null && str.length() > 0) {
      str = TextCodec.toText(Unicode.normalize(str.toCharArray()));
      // Only the first of several "__or__"-separated alternatives is used. For example, ";__or__,"
      // gives ';'.
      String[] parts = Splitter.split(str, "__or__");
      if (parts.length > 0) {
        delimiter = TextCodec.toBytes(parts[0], encoding);
      }
    }
    // _CSV_Quoter
    Byte quoter = new Byte((byte)'"');  // default
    str = options.properties.getProperty("_CSV_Quoter");
    if (str != null) {
      // An empty value or the literal text null turns quoting off entirely.
      if (str.length() == 0 || str.equals("null")) {
        quoter = null;
      } else {
        str = TextCodec.toText(Unicode.normalize(str.toCharArray()));
        quoter = new Byte((byte)str.charAt(0));
      }
    } else { // Do not specify.
      // Without a "_CSV_Quoter" option, one character separators other than ',' and ';'
      // write values unquoted, e.g. 1234567#ABCDEF , but not 1234567#"ABCDEF".
      if (delimiter.length == 1 && delimiter[0] != ',' && delimiter[0] != ';') {
        quoter = null;
      }
    }
    // useQuote4BigInteger
    boolean useQuote4BigInteger = options.getBoolean("useQuote4BigInteger", false);
    
    FileOpener.prepare(file, null, 1024 * 4, options);
    FileHandle tWriteHandle = FileOpener.open(file, 01, 1024 * 4, options);
    try{
      tWriteHandle.seek(0);
      writeCsvRows(resultSet, tWriteHandle, repeatedFlag[0], commentText,
        writeColumnNames, quoter, useQuote4BigInteger, delimiter,
        TextCodec.toBytes(lineEOLString, encoding),
        encoding, settings, options
      );
    }finally{
      // The handle is closed even when a row throws partway through the file.
      tWriteHandle.close();
      tWriteHandle = null;
    }
  }
  
  private static void writeCsvRows(
    ResultSet resultSet, FileHandle tWriteHandle,
    int repeatedFlag, String commentText,
    boolean writeColumnNames, Byte quoter, boolean useQuote4BigInteger, byte[] delimiter,
    byte[] lineEOLBytes, String encoding, FormatSettings formatSettings, ConnectOptions options
  ) throws SQLException {
    // Every write uses an explicit offset, so pos must advance by exactly the bytes written, or
    // later rows overwrite earlier ones.
    long pos = 0;
    // Only a non-empty _CSV_Comment can set the flag, because an empty one never reaches
    // expandRepeatedText and the flag keeps its initial 0. The comment bytes go first, at offset
    // 0.
    if (repeatedFlag > 0) {
      byte[] comment = TextCodec.toBytes(commentText, encoding);
      tWriteHandle.writeAt(0, comment);
      pos += comment.length;
    }

    ResultSetMetaData metaData = resultSet.getMetaData();
    int columnCount = metaData.getColumnCount();
    int[] sqlTypes = new int[columnCount];
    
    // Create decimal or temporal formatters
    Object[] formatter = new Object[columnCount];
    // Formatters are built once per column, before any row is read.
    for(int i = 0; i < columnCount; i++) {
      sqlTypes[i] = metaData.getColumnType(i + 1);

      String pattern = null;
      switch(sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          pattern = formatSettings.decimalFormats[0];
          break;
        case Types.DATE:
          pattern = formatSettings.dateFormats[0];
          // Temporal columns always get a pattern, so the formatter below is built from a non-null
          // pattern.
          if(pattern == null)
            pattern = "yyyy-MM-dd";
          break;
        case Types.TIME:
          pattern = formatSettings.timeFormats[0];
          if(pattern == null)
            pattern = "HH:mm:ss";
          break;
        case Types.TIMESTAMP:
          pattern = formatSettings.timestampFormats[0];
          if(pattern == null)
            pattern = "yyyy-MM-dd HH:mm:ss";
          break;
      }
      switch (sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          // Get the user specified format for int value.
          DecimalFormat numberFormat = null;
          // Precedence: symbols with a pattern, symbols with the default pattern, a pattern alone,
          // or no formatter. A null formatter means the value is written through TextCodec.toBytes
          // unchanged.
          if(formatSettings.decimalFormatSymbols != null &&
            formatSettings.decimalFormatSymbols[0] != null)
          {
            if (pattern == null) {
              // use default pattern
              numberFormat = new DecimalFormat();
              numberFormat.setDecimalFormatSymbols(formatSettings.decimalFormatSymbols[0]);
            } else {
              numberFormat = new DecimalFormat(pattern, formatSettings.decimalFormatSymbols[0]);
            }
          } else if (pattern != null) {
            numberFormat = new DecimalFormat(pattern);
          }
          formatter[i] = numberFormat;
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          formatter[i] = DateUtil.createFormatter(pattern, formatSettings.locale);
          break;
      }
    }

    ByteBuilder bAll = new ByteBuilder(512);
    if (writeColumnNames) {
      for (int i = 0; i < columnCount; i++) {
        bAll.write(TextCodec.toBytes(metaData.getColumnName(i + 1), encoding));
        if (delimiter != null && i < columnCount - 1) {
          bAll.write(delimiter);
        }
      }
      bAll.write(lineEOLBytes);
      tWriteHandle.writeAt(pos, bAll.toByteArray(), 0, bAll.size());
      pos += bAll.size();
    }

    // Always false here, so every shift uses the calendar as given.
    boolean isUTCTimeZone = false;
    Calendar saturn = options.calendar;
    ByteBuilder bCell = new ByteBuilder(256);
    // Write each record before read rest of them
    while(resultSet.next()) {
      // One buffer is reused per row, so only the current row is held in memory before it is
      // written.
      bAll.reset();
      for(int i = 0; i < columnCount; i++) {
        Object value = resultSet.getObject(i + 1);
        // java.sql.Date and Time are tested before the plain Date branch because they are Date
        // subclasses. Timestamp falls through to shiftDate. Shifting happens only when the
        // connection has a calendar.
        if(value instanceof Date && saturn != null){
          if(value instanceof java.sql.Date){
            value = DateUtil.shiftSqlDate((java.sql.Date)value, saturn, isUTCTimeZone);
          }else if(value instanceof Time){
            value = DateUtil.shiftSqlTime((Time)value, saturn, isUTCTimeZone);
          }else{
            value = DateUtil.shiftDate((Date)value, saturn, isUTCTimeZone);
          }
        }
        
        byte[] bytes = null;
        if(value != null) {
          switch(sqlTypes[i]) {
            case Types.BOOLEAN:
            case Types.BIT:
              bytes = new byte[1];
              // Booleans are written as the single byte T or F.
              if(TextCodec.isTrue(value, encoding))
                bytes[0] = 'T';
              else
                bytes[0] = 'F';
              break;
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.VARCHAR:
              bytes = TextCodec.toBytes(value, encoding);
              break;
            case Types.DECIMAL:
            case Types.NUMERIC:
              // Get the user specified format for int value.
              DecimalFormat decimalFormat = (DecimalFormat)formatter[i];
              if(decimalFormat == null) {
                bytes = TextCodec.toBytes(value, encoding);
              } else
                bytes = decimalFormat.format(value).getBytes();
              break;
            case Types.DATE:
              java.sql.Date date = TextCodec.toSqlDate(value, encoding, formatter[i]);
              DateFormatter dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd", Locale.US);
              bytes = dateFormat.format(date).getBytes();
              break;
            case Types.TIME:
              Time time = TextCodec.toSqlTime(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("HH:mm:ss", Locale.US);
              bytes = dateFormat.format(time).getBytes();
              break;
            case Types.TIMESTAMP:
              Timestamp timestamp = TextCodec.toSqlTimestamp(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
              bytes = dateFormat.format(timestamp).getBytes();
              break;
            default: {
              // Jsonable values become JSON text first, so they pass the type check below as a
              // String.
              if(value instanceof Jsonable) {
                value = new JsonWriter((Jsonable)value).toString();
              }

              // Any other object type aborts the export with error code 139264 and names the
              // column.
              if(!(value instanceof Date) &&
                  !(value instanceof Number) &&
                  !(value instanceof String) &&
                  !(value instanceof StringBuffer) &&
                  !(value instanceof Boolean) &&
                  !(value instanceof byte[]) &&
                  !(value instanceof char[]))
              {
                StringBuffer buf = new StringBuffer();
                buf.append(metaData.getColumnName(i + 1));
                buf.append(" has an unsupported SQL type ").append(sqlTypes[i]);
                buf.append(" for OUTFILE.");
                throw ExceptionFactory.create(buf.toString(), 139264);
              }
              bytes = TextCodec.toBytes(value, encoding);
              break;
            }
          }
          writeCsvField(bAll, bCell, quoter, useQuote4BigInteger, delimiter, lineEOLBytes, bytes);
        }
        // The separator is written even after a null value, so a null middle column gives 1,,3 and
        // column positions stay aligned.
        if (delimiter != null && i < columnCount - 1) {
          bAll.write(delimiter);
        }
      }

      bAll.write(lineEOLBytes);

      tWriteHandle.writeAt(pos, bAll.toByteArray(), 0, bAll.size());
      pos += bAll.size();
    }

    // After the loop the cursor is past the last row. A forward-only ResultCursor is switched to
    // scroll-insensitive so previous() can step back onto the last record. Other forward-only
    // result sets are left where they are.
    if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY &&
      resultSet instanceof ResultCursor)
    {
      ((ResultCursor)resultSet).setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }
    if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
      // Position of ResultSet is after the last record.
      resultSet.previous();
    }
  }
  
  private static void writeCsvField(
    ByteBuilder bAll, ByteBuilder bCell, Byte quoter, boolean useQuote4BigInteger, byte[] delimiter,
    byte[] lineEOLBytes, byte[] bytes
  ) throws SQLException {
    boolean bQuotePut = false;
    // The escaped bytes are collected in bCell first, because the opening quote can only be
    // decided after the whole value has been scanned.
    bCell.reset();
    if (useQuote4BigInteger) { // Default is false.
      // Values longer than 15 bytes that end in a digit are quoted when useQuote4BigInteger is
      // set. For example, the 16-digit 1234567890123456 becomes "1234567890123456", but the
      // 15-digit 123456789012345 stays bare.
      if (bytes.length > 15 &&
        Character.isDigit((char)bytes[bytes.length - 1])
      ) {
        bQuotePut = true;
      }
    }
    for (int i = 0; i < bytes.length; i++) {
      byte nextByte = bytes[i];
      // The quote byte is written here and again below, so a"b comes out as "a""b" and the whole
      // field is quoted.
      if (quoter != null && nextByte == quoter.byteValue()) {
        // A quote character inside the value is doubled.
        bCell.writeByte(nextByte);
        bQuotePut = true;
      } else if (delimiter != null &&
        (containsByte(lineEOLBytes, nextByte) ||
        matchesSequenceAt(delimiter, bytes, i, bytes.length - i))
      ) { // A value holding an end-of-line byte or the separator has to be quoted.
        bQuotePut = true;
      }
      bCell.writeByte(nextByte);
    }
    if (bQuotePut) {
      // Quoting is needed but disabled. This happens, for example, with a '#' separator and no
      // _CSV_Quoter when a value contains '#'. The whole export then fails instead of writing an
      // ambiguous row.
      if (quoter == null) {
        throw ExceptionFactory.create(
          "Hasn't defined quote character, but has a value need to be quoted",
          139264
        );
      }
      bAll.writeByte(quoter.byteValue());
    }

    bAll.write(bCell.rawBytes(0), 0, bCell.size());

    if (bQuotePut) {
      bAll.writeByte(quoter.byteValue());
    }
  }
  
  /**
   * Reports whether b occurs anywhere in bytes. Lengths 1 and 2 skip the loop.
   */
  private static boolean containsByte(byte[] bytes, byte b) {
    // Lengths 1 and 2 are checked directly.
    switch (bytes.length) {
    case 1:
      return b == bytes[0];
    case 2:
      return b == bytes[0] || b == bytes[1];
    default:
      for (int i = 0; i < bytes.length; i++) {
        if (b == bytes[i])
          return true;
      }
      return false;
    }
  }
  
  /**
   * Reports whether sequence occurs in data at offset, where length is the number of bytes left
   * from offset.
   */
  private static boolean matchesSequenceAt(byte[] sequence, byte[] data, int offset, int length) {
    // A single byte sequence is checked directly.
    switch(sequence.length) {
      case 1:
        return data[offset] == sequence[0];
    }
    // A sequence longer than the remaining bytes cannot match. For example, "||" is not matched at
    // the last byte of "a|".
    if(length < sequence.length)
      return false;
    for(int i = 0; i < sequence.length; i++) {
      if(data[offset + i] != sequence[i]) {
        return false;
      }
    }
    return true;
  }
  
  protected static void exportXml(
    ResultSet resultSet, FileObject file, FormatSettings settings, ConnectOptions options
  ) throws SQLException {
    String encoding = options.encoding;
    // Defaults to UTF-8, so the encoding attribute below is always written.
    if(encoding == null)
      encoding = "UTF-8";
    FileOpener.prepare(file, null, 1024 * 4, options);
    FileHandle tWriteHandle = FileOpener.open(file, 01, 1024 * 4, options);
    try{
      tWriteHandle.seek(0);
      
      XmlBuffer xml = new XmlBuffer();
      xml.append("<?xml");
      { // version
        xml.append(" version=\"1.0\"");
      }
      if(encoding != null) {// encoding
        xml.append(" encoding=\"");
        xml.append(encoding);
        xml.append("\"");
      }
      xml.append("?>");
      flushXmlBuffer(tWriteHandle, xml, encoding);
      // The root element is named after the file path, with spaces, '&' and quote characters
      // replaced by '_'.
      String outfileName = escapeXmlName(file.getPath());
      writeXmlRows(outfileName, resultSet, tWriteHandle, xml, encoding, settings, options);
    }finally{
      tWriteHandle.close();
      tWriteHandle = null;
    }
  }
  
  private final static void flushXmlBuffer(FileHandle tWriteHandle, XmlBuffer xml, String encoding) throws SQLException {
    if(xml.length() > 0) {
      byte[] bytes = xml.encode(encoding);
      tWriteHandle.append(bytes, 0, bytes.length);
      xml.reset();
    }
  }
  
  private static boolean writeXmlText(XmlBuffer xml, String value) {
    int byteLen = value.length();
    for(int i = 0; i < byteLen; i++) {
      char b = value.charAt(i);
      switch(b) {
        case '\"':
          xml.append("&quot;");
          break;
        case '\'':
          xml.append("&apos;");
          break;
        case '<':
          xml.append("&lt;");
          break;
        case '>':
          xml.append("&gt;");
          break;
        case '&':
          xml.append("&amp;");
          break;
        default:
          // Returns false at the first control character other than LF, CR or TAB. Text appended
          // up to that point stays in the buffer, and the caller removes it.
          if(b < 0x20) { // 0x00 - 0x1F
            // Other control characters than Line feed, Carriage return and
            // Horizontal tab can't be written as text.
            if(b != 0x0A && b != 0x0D && b != 0x09) {
              return false;
            }
          }
          xml.appendChar(b);
      }
    }
    return true;
  }
  
  private static String escapeXmlName(String val) {
    String ret = StringUtil.replace(val, " ", "_");
    ret = StringUtil.replace(ret, "&", "_");
    ret = StringUtil.replace(ret, "\"", "_");
    ret = StringUtil.replace(ret, "'", "_");
    return ret;
  }
  
  private static void writeXmlRows(
    String tableName, ResultSet resultSet, FileHandle tWriteHandle, XmlBuffer xml,
    String encoding, FormatSettings formatSettings, ConnectOptions options
  ) throws SQLException {
    ResultSetMetaData metaData = resultSet.getMetaData();
    int columnCount = metaData.getColumnCount();
    String[] columnNames = new String[columnCount];
    int[] sqlTypes = new int[columnCount];
    
    // Create decimal or temporal formatters
    Object[] formatter = new Object[columnCount];
    // The root element carries one attribute per column in the form "type,displaySize,scale". For
    // example, a DECIMAL(10,2) column named PRICE gives PRICE="3,10,2".
    xml.appendChar('<');
    xml.append(tableName);
    for(int i = 0; i < columnCount; i++) {
      columnNames[i] = escapeXmlName(metaData.getColumnName(i + 1));
      
      xml.appendChar(' ');
      xml.append(columnNames[i]);
      xml.appendChar('=');

      sqlTypes[i] = metaData.getColumnType(i + 1);
      xml.appendChar('"');
      xml.append(sqlTypes[i] + ",");
      xml.append(metaData.getColumnDisplaySize(i + 1) + ",");
      xml.append(metaData.getScale(i + 1) + "");
      xml.appendChar('"');

      String pattern = null;
      switch(sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          pattern = formatSettings.decimalFormats[0];
          break;
        case Types.DATE:
          pattern = formatSettings.dateFormats[0];
          if(pattern == null)
            pattern = "yyyy-MM-dd";
          break;
        case Types.TIME:
          pattern = formatSettings.timeFormats[0];
          if(pattern == null)
            pattern = "HH:mm:ss";
          break;
        case Types.TIMESTAMP:
          pattern = formatSettings.timestampFormats[0];
          if(pattern == null)
            pattern = "yyyy-MM-dd HH:mm:ss";
          break;
      }
      switch (sqlTypes[i]) {
        case Types.DECIMAL:
        case Types.NUMERIC:
          // Get the user specified format for int value.
          DecimalFormat numberFormat = null;
          if(formatSettings.decimalFormatSymbols != null &&
            formatSettings.decimalFormatSymbols[0] != null)
          {
            if (pattern == null) {
              // use default pattern
              numberFormat = new DecimalFormat();
              numberFormat.setDecimalFormatSymbols(formatSettings.decimalFormatSymbols[0]);
            } else {
              numberFormat = new DecimalFormat(pattern, formatSettings.decimalFormatSymbols[0]);
            }
          } else if (pattern != null) {
            numberFormat = new DecimalFormat(pattern);
          }
          formatter[i] = numberFormat;
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          formatter[i] = DateUtil.createFormatter(pattern, formatSettings.locale);
          break;
      }
    }
    xml.appendChar('>');

    boolean isUTCTimeZone = false;
    Calendar saturn = options.calendar;
    // Write each record before read rest of them
    while(resultSet.next()) {
      xml.append("<row>");
      for(int i = 0; i < columnCount; i++) {
        Object value = resultSet.getObject(i + 1);
        if(value instanceof Date && saturn != null){
          if(value instanceof java.sql.Date){
            value = DateUtil.shiftSqlDate((java.sql.Date)value, saturn, isUTCTimeZone);
          }else if(value instanceof Time){
            value = DateUtil.shiftSqlTime((Time)value, saturn, isUTCTimeZone);
          }else{
            value = DateUtil.shiftDate((Date)value, saturn, isUTCTimeZone);
          }
        }
        
        xml.append("<");
        xml.append(columnNames[i]);
        if(value != null) {
          switch(sqlTypes[i]) {
            case Types.BOOLEAN:
            case Types.BIT:
              value = TextCodec.toBit(value, encoding);
              break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
              // Numeric values stay Number objects and are written with toString.
              break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
              value = TextCodec.toBytes(value, encoding);
              break;
            case Types.DECIMAL:
            case Types.NUMERIC:
              // Get the user specified format for int value.
              DecimalFormat decimalFormat = (DecimalFormat)formatter[i];
              // Without a formatter the decimal value keeps its own type and is written by the
              // branch that matches it.
              if(decimalFormat != null) {
                value = decimalFormat.format(value);
              }
              break;
            case Types.DATE:
              java.sql.Date date = TextCodec.toSqlDate(value, encoding, formatter[i]);
              DateFormatter dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd", Locale.US);
              value = dateFormat.format(date);
              break;
            case Types.TIME:
              Time time = TextCodec.toSqlTime(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("HH:mm:ss", Locale.US);
              value = dateFormat.format(time);
              break;
            case Types.TIMESTAMP:
              Timestamp timestamp = TextCodec.toSqlTimestamp(value, encoding, formatter[i]);
              dateFormat = (DateFormatter)formatter[i];
              if(dateFormat == null)
                dateFormat = DateUtil.createFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
              value = dateFormat.format(timestamp);
              break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
              value = TextCodec.toText(value, encoding);
              break;
            default:
              StringBuffer buf = new StringBuffer();
              buf.append(metaData.getColumnName(i + 1));
              buf.append(" has an unsupported SQL type ").append(sqlTypes[i]);
              buf.append(" for OUTFILE.");
              throw ExceptionFactory.create(buf.toString(), 139264);
          }
        }
        // A null value becomes a self-closing element such as <NAME/>.
        if(value == null) {
          xml.append("/>");
        } else {
          xml.append(">");
          if(value instanceof String) {
            int off = xml.length();
            if(!writeXmlText(xml, (String)value)) {
              // Text with control characters is written as base64 instead.
              xml.setLength(off);
              xml.append("<![CDATA[");
              xml.append("base64s");
              Base64Encoder.encode(xml, StringUtil.toBytes((String)value, "UTF-8"));
              xml.append("]]>");
            }
          }else if(value instanceof Number) {
            xml.append(((Number)value).toString());
          }else if(value instanceof Boolean) {
            xml.append(((Boolean)value).toString());
          }else if(value instanceof byte[]) {
            xml.append("<![CDATA[");
            xml.append("base64b");
            Base64Encoder.encode(xml, (byte[])value);
            xml.append("]]>");
          }
          xml.append("</");
          xml.append(columnNames[i]);
          xml.appendChar('>');
        }
      }
      xml.append("</row>");
      // Each row is encoded and appended as soon as it is complete.
      flushXmlBuffer(tWriteHandle, xml, encoding);
    }
    // The closing root tag is written even when there are no rows.
    xml.append("</");
    xml.append(tableName);
    xml.appendChar('>');
    flushXmlBuffer(tWriteHandle, xml, encoding);
    // Same cursor repositioning as the CSV export: step back onto the last record when the type
    // allows it.
    if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY &&
      resultSet instanceof ResultCursor)
    {
      ((ResultCursor)resultSet).setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    }
    if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
      // Position of ResultSet is after the last record.
      resultSet.previous();
    }
  }
  
  private static void writeIndexedRows(boolean orderAsAscending, RowBuffer rowBuffer,
    ResultCursor tQuerySet, ExecutionContext tContext, String tLocale
  ) throws SQLException {
    if (orderAsAscending) {
      rowBuffer.begin(tContext, tLocale);
    }

    // Keys not found yet are inserted at their sorted position.
    while (tQuerySet.next()) {
      // A negative result encodes the insertion point as -1 - index. For example, -3 inserts at 2,
      // keeping rowBuffer sorted. Keys already present are skipped.
      int index = ArgumentUtil.search(
        rowBuffer, 0, rowBuffer.size(),
        tQuerySet.getKey(),
        tLocale
      );
      if (index < 0) {
        rowBuffer.insertAt(-1 - index, ArgumentUtil.toKey(tQuerySet.getKey()));
      }
      // Every query row advances the context, including ones that add nothing.
      tContext.nextRecord();
    }
  }
  
  private static void writeUniqueRows(boolean orderAsAscending, RowBuffer rowBuffer,
    ResultCursor tQuerySet, ExecutionContext tContext, String tLocale
  ) throws SQLException {
    if (orderAsAscending) {
      rowBuffer.begin(tContext, tLocale);
    }

    // Only the original rows are searched. Rows appended below sit past rowCount and are never
    // matched.
    int rowCount = rowBuffer.size();
    {
      IntMap bIndex = new IntMap(1 << 4);
      while (tQuerySet.next()) {
        int index = ArgumentUtil.search(
          rowBuffer, 0, rowCount,
          tQuerySet.getKey(),
          tLocale
        );
        // bIndex makes each matched original row be appended at most once, in the order of its
        // first match.
        if (index >= 0 && bIndex.find(index) < 0) {
          bIndex.put(index, index);
          rowBuffer.add(rowBuffer.valueAt(index));
        }
        tContext.nextRecord();
      }
    }
    // Removing the first rowCount entries leaves only the appended matches.
    rowBuffer.truncate(0, rowCount); // Delete old one.
  }
  
  private static void writeGroupedRows(
    RowBuffer rowBuffer, ResultCursor tQuerySet, ExecutionContext tContext, String tLocale
  ) throws SQLException {
    ArgumentUtil.search(rowBuffer, 0, rowBuffer.size(), tLocale);

    int rowCount = rowBuffer.size();
    {
      IntMap bGroupIndex = new IntMap(1 << 4);
      while (tQuerySet.next()) {
        int index = ArgumentUtil.search(
          rowBuffer, 0, rowCount,
          tQuerySet.getKey(), tLocale
        );
        if (index >= 0) {
          if (bGroupIndex.find(index) < 0) { // New group key.
            bGroupIndex.put(index, index);
            Object[] groupKeyRow = (Object[])rowBuffer.valueAt(index);
            rowBuffer.add(ArgumentUtil.toKey(groupKeyRow));
            // On the first hit of a group, one copy of the key is added for the hit row and one
            // for each equal neighbour on either side. For example, equal rows at 4, 5 and 6 with
            // a hit at 5 add three copies.
            for (int j = index - 1; j >= 0 &&
                ArgumentUtil.compare(
                  groupKeyRow, rowBuffer.valueAt(j), tLocale
                ) == 0; j--
            ) {
              rowBuffer.add(ArgumentUtil.toKey(groupKeyRow));
            }
            for (int j = index + 1; j < rowCount &&
                ArgumentUtil.compare(
                  groupKeyRow, rowBuffer.valueAt(j), tLocale
                ) == 0; j++
            ) {
              rowBuffer.add(ArgumentUtil.toKey(groupKeyRow));
            }
          }
          // The query's own key is added for every hit, not only the first one.
          rowBuffer.add(ArgumentUtil.toKey(tQuerySet.getKey()));
        }
        tContext.nextRecord();
      }
    }
    // Removing the original rowCount entries leaves only the grouped rows appended above.
    rowBuffer.truncate(0, rowCount); // Delete old one.
  }
}
