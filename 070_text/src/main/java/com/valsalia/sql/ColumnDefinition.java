package com.valsalia.sql;

import com.valsalia.global.Converter;
import com.valsalia.global.DateFormats;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A column as declared: name, java.sql.Types code, precision and scale, the length of its slot in
 * a record, and its default. Dates and numbers may carry the text pattern they are written in.
 */
public class ColumnDefinition {
  private String name;
  private int type;
  private int columnPrecision;
  private int decimalScale;
  private int length;
  private Object defaultValue;
  private byte[] lobData;
  private String format;
  private Locale locale;

  public ColumnDefinition() {
  }

  public ColumnDefinition(int type, int precision, int scale, String name) {
    this.type = type;
    this.columnPrecision = precision;
    this.decimalScale = scale;
    this.name = name;
  }

  /** Takes over every property of another definition. */
  public void setDefinition(ColumnDefinition other) {
    name = other.name;
    type = other.type;
    columnPrecision = other.columnPrecision;
    decimalScale = other.decimalScale;
    length = other.length;
    defaultValue = other.defaultValue;
    lobData = other.lobData;
    format = other.format;
    locale = other.locale;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getPrecision() {
    return columnPrecision;
  }

  public void setPrecision(int precision) {
    this.columnPrecision = precision;
  }

  public int getScale() {
    return decimalScale;
  }

  public void setScale(int scale) {
    this.decimalScale = scale;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  /** The bytes of a large default value. */
  public void setLobData(byte[] lobData) {
    this.lobData = lobData;
  }

  /** {precision, scale} when a precision is declared, otherwise null. */
  public int[] getDimensions() {
    return columnPrecision > 0 ? new int[] { columnPrecision, decimalScale } : null;
  }

  /**
   * Gives a date, time, timestamp or numeric column the pattern that the table's settings name,
   * and the slot length that pattern needs. A default given as text is read in that pattern.
   */
  protected static void applyFormat(ColumnDefinition col, int type, String defaultText, TableInfo info) throws SQLException {
    String pattern = null;
    switch (type) {
      case Types.DATE:
        pattern = info.datePattern;
        col.setLength(pattern != null ? pattern.length() : 10);
        break;
      case Types.TIME:
        pattern = info.timePattern;
        col.setLength(pattern != null ? pattern.length() : 8);
        break;
      case Types.TIMESTAMP:
        pattern = info.timestampPattern;
        col.setLength(pattern != null ? pattern.length() : 19);
        break;
      case Types.NUMERIC:
      case Types.DECIMAL:
        pattern = info.numberPattern;
        if (pattern != null && col.getLength() < pattern.length()) {
          col.setLength(pattern.length());
        }
        break;
      default:
        break;
    }
    col.format = pattern;
    col.locale = info.locale;
    if (defaultText != null) {
      col.setDefaultValue(convertValue(defaultText, col, null));
    }
  }

  /**
   * A value in the form a column keeps it: dates, times and timestamps as their text in the
   * column's pattern (or the JDBC escape form), floating types as Double, numeric types as
   * BigDecimal of the column's scale. Other values are returned as they are.
   */
  public static Object convertValue(Object value, ColumnDefinition col, String charset) throws SQLException {
    if (value == null) {
      return null;
    }
    switch (col.getType()) {
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
        SimpleDateFormat format = DateFormats.getFormat(col.format, col.locale);
        java.util.Date date;
        if (value instanceof java.util.Date) {
          date = (java.util.Date) value;
        } else {
          String text = value.toString();
          date = col.getType() == Types.DATE ? Converter.parseDate(text, charset, format)
              : col.getType() == Types.TIME ? Converter.parseTime(text, charset, format)
              : Converter.parseTimestamp(text, charset, format);
        }
        if (format != null) {
          return format.format(date);
        }
        return col.getType() == Types.DATE ? new java.sql.Date(date.getTime()).toString()
            : col.getType() == Types.TIME ? new java.sql.Time(date.getTime()).toString()
            : (date instanceof java.sql.Timestamp ? date : new java.sql.Timestamp(date.getTime())).toString();
      }
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return Double.valueOf(Converter.toDouble(value, charset, null));
      case Types.NUMERIC:
      case Types.DECIMAL:
        return Converter.toDecimal(value, col.getScale(), charset);
      default:
        return value;
    }
  }

  /**
   * The definitions as stored in a binary table's header: a count, then for each column its name,
   * type, precision, scale and default as text.
   */
  public static byte[] toBytes(ObjectList columns) throws SQLException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      out.writeInt(columns.size());
      for (Object c : columns) {
        ColumnDefinition column = (ColumnDefinition) c;
        out.writeUTF(column.getName());
        out.writeInt(column.getType());
        out.writeInt(column.getPrecision());
        out.writeInt(column.getScale());
        out.writeBoolean(column.getDefaultValue() != null);
        if (column.getDefaultValue() != null) {
          out.writeUTF(column.getDefaultValue().toString());
        }
      }
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to write column definitions: " + e.getMessage(), 0x60000);
    }
    return bytes.toByteArray();
  }

  public static ObjectList fromBytes(byte[] data, int offset, int length) throws SQLException {
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, length))) {
      int count = in.readInt();
      ObjectList columns = new ObjectList(count);
      for (int i = 0; i < count; i++) {
        String name = in.readUTF();
        ColumnDefinition column = new ColumnDefinition(in.readInt(), in.readInt(), in.readInt(), name);
        if (in.readBoolean()) {
          column.setDefaultValue(in.readUTF());
        }
        columns.add(column);
      }
      return columns;
    } catch (IOException e) {
      throw SQLState.SQLException("Corrupted column definitions: " + e.getMessage(), 786689);
    }
  }
}
