/*
 * Holds the descriptive properties of one result column (label, type code, scale, precision,
 * nullability and three flags) for subclasses that supply their own type declaration. Callers fill
 * it through the setters or copyFrom and then read derived values. getDisplaySize and getTypeName
 * both start from the type code that size() returns, and the static isCaseSensitiveType classifies
 * any type code without needing an instance.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Sized;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Source of column meta data.
 */
public abstract class ColumnBase implements Sized {
  private String label = null;
  /**
   * Only nullable gets an explicit start value, columnNullableUnknown; type, scale and precision
   * start at zero until set.
   */
  private int type, scale, precision, nullable = ResultSetMetaData.columnNullableUnknown;
  private boolean autoIncrement, readOnly = false, searchable = false;

  /**
   * Implemented by subclasses.
   */
  public abstract String getTypeDeclaration();

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  /**
   * Returns the SQL type of the column.
   */
  public final int size() {
    return type;
  }

  public final void setType(int type) {
    this.type = type;
  }

  /**
   * Numeric scale.
   */
  public final int getScale() {
    return scale;
  }

  public final void setScale(int scale) {
    this.scale = scale;
  }

  /**
   * Returns the normal maximum number of chars for this column.
   */
  public int getDisplaySize() {
    // The width is fixed per type code, and large-object and object types give 0. Any code not
    // listed falls back to the stored scale, so Types.VARCHAR with scale 40 yields 40.
    switch (size()) {
      case Types.BIT:
      case Types.BOOLEAN: return 5;
      case Types.TINYINT:
      case 1116: return 4;
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.DOUBLE: return 20;
      case Types.LONGVARBINARY:
      case Types.LONGVARCHAR:
      case 1113:
      case 1114:
      case 1117:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
      case Types.CLOB: return 0;
      case Types.INTEGER: return 11;
      case Types.SMALLINT: return 6;
      case Types.DATE: return 10;
      case Types.TIME: return 12;
      case Types.TIMESTAMP: return 20;
      case 1112: return 21;
      default: return getScale();
    }
  }

  /**
   * Numeric precision.
   */
  public final int getPrecision() {
    return precision;
  }

  public final void setPrecision(int precision) {
    this.precision = precision;
  }

  public final int getNullable() {
    return nullable;
  }

  public final void setNullable(int nullable) {
    this.nullable = nullable;
  }

  public final boolean isAutoIncrement() {
    return autoIncrement;
  }

  public final void setAutoIncrement(boolean autoIncrement) {
    this.autoIncrement = autoIncrement;
  }

  public final boolean isReadOnly() {
    return readOnly;
  }

  public final void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public final boolean isSearchable() {
    return searchable;
  }

  public final void setSearchable(boolean searchable) {
    this.searchable = searchable;
  }

  public void copyFrom(ColumnBase other) {
    // Overwrites every field of this column with the values of other, which must not be null.
    type = other.type;
    nullable = other.nullable;
    scale = other.scale;
    precision = other.precision;
    label = other.label;
    autoIncrement = other.autoIncrement;
    readOnly = other.readOnly;
    searchable = other.searchable;
  }

  public static final boolean isCaseSensitiveType(int type) {
    // Numeric, date/time, NULL and BIT codes, plus codes 1112 and 1116, count as case-insensitive;
    // every other code, character types included, returns true.
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.TIME:
      case Types.DATE:
      case Types.TIMESTAMP:
      case Types.NULL:
      case Types.BIT:
      case 1112:
      case 1116: return false;
      default: return true;
    }
  }

  public final String getTypeName() throws SQLException {
    // Passes the auto-increment flag to SqlTypes along with the type code, so both inputs decide
    // the name.
    return SqlTypes.getTypeName(size(), isAutoIncrement());
  }
}
