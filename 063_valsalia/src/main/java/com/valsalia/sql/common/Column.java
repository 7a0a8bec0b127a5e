package com.valsalia.sql.common;

import com.valsalia.global.Countable;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

public abstract class Column
    implements Countable {

  private String name = null;
  private int type;
  private int size;
  private int precision;
  private int nullable = DatabaseMetaData.columnNullableUnknown;
  private boolean autoIncrement;
  private boolean readOnly = false;
  private boolean searchable = false;

  public abstract String getClassName();

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the stored type code.
   */
  public final int count() {
    return type;
  }

  public final void setType(int type) {
    this.type = type;
  }

  public int getSize() {
    return size;
  }

  public final void setSize(int size) {
    this.size = size;
  }

  /**
   * Types of unbounded length report 0. Any type not listed falls back to getSize().
   */
  public int getDisplaySize() {
    switch (count()) {
      case Types.BIT:
      case Types.BOOLEAN:
        return 5;
      case Types.TINYINT:
      case 1116:
        return 4;
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.DOUBLE:
        return 20;
      case Types.LONGVARBINARY:
      case Types.LONGVARCHAR:
      case 1113:
      case 1114:
      case 1117:
      case Types.JAVA_OBJECT:
      case Types.BLOB:
      case Types.CLOB:
        return 0;
      case Types.INTEGER:
        return 11;
      case Types.SMALLINT:
        return 6;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 12;
      case Types.TIMESTAMP:
        return 20;
      case 1112:
        return 21;
      default:
        return getSize();
    }
  }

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

  /**
   * Copies every field, including the name, so the copy also takes the source's identity.
   */
  public void copyFrom(Column toCopied) {
    this.type = toCopied.type;
    this.nullable = toCopied.nullable;
    this.size = toCopied.size;
    this.precision = toCopied.precision;
    this.name = toCopied.name;
    this.autoIncrement = toCopied.autoIncrement;
    this.readOnly = toCopied.readOnly;
    this.searchable = toCopied.searchable;
  }

  /**
   * Numeric and date/time codes are not case sensitive. Every other code, including character and
   * unknown types, counts as case sensitive.
   */
  public static final boolean isCaseSensitiveType(int type) {
    switch (type) {
      case Types.BIT:
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.NULL:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case 1112:
      case 1116:
        return false;
      default:
        return true;
    }
  }

  public final String getTypeName() throws SQLException {
    return TypeUtil.getTypeName(count(), isAutoIncrement());
  }
}
