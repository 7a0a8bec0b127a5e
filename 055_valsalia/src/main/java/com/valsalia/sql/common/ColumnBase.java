/*
 * Stores JDBC-style column attributes (type code, sizes, scale, nullability, auto-increment and
 * access flags) and derives display widths and case sensitivity from the type code. Subclasses
 * supply the type name. getDisplaySize falls back to the stored default only for types that have
 * no fixed width here, and getSqlTypeName hands the type and the auto-increment flag to TypeUtil.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ColumnSpec;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 列信息基类
 */

public abstract class ColumnBase implements ColumnSpec {
  public abstract String getTypeName();

  /**
   * Ignores the database name and returns getTypeName(); subclasses may override this to vary the
   * name per database.
   */
  public String resolveTypeName(String databaseName) {
    return getTypeName();
  }

  private int type;
  private int defaultDisplaySize;
  private int size;
  private int scale;
  /**
   * Starts at 2, the value of ResultSetMetaData.columnNullableUnknown, until a caller sets it.
   */
  private int nullable = 2;
  private boolean autoIncrement;

  private boolean readOnly = false;
  private boolean writable = false;

  public final int getType() {
    return type;
  }

  public final void setType(int type) {
    this.type = type;
  }

  /**
   * 获得类型默认显示宽度
   *
   * @return int
   */
  public int getDefaultDisplaySize() {
    return defaultDisplaySize;
  }

  public final void setDefaultDisplaySize(int defaultDisplaySize) {
    this.defaultDisplaySize = defaultDisplaySize;
  }

  /**
   * 获得类型显示宽度
   *
   * @return int
   */
  public int getDisplaySize() {
    // Fixed widths win over defaultDisplaySize: an INTEGER column reports 11 whatever default was
    // set, while an unlisted type such as VARCHAR reports the stored default. Long, large-object
    // and Java-object types, and codes 1113, 1114 and 1117, report 0.
    switch (getType()) {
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
    }
    return getDefaultDisplaySize();
  }

  public final int getSize() {
    return size;
  }

  public final void setSize(int size) {
    this.size = size;
  }

  public final int getScale() {
    return scale;
  }

  public final void setScale(int scale) {
    this.scale = scale;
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

  public final boolean isWritable() {
    return writable;
  }

  public final void setWritable(boolean writable) {
    this.writable = writable;
  }

  /**
   * 复制列属性
   * @param src ColumnBase
   */
  public void copyFrom(ColumnBase src) {
    // Copies only the fields declared here, so subclass state is left unchanged; src must not be
    // null.
    this.type = src.type;
    this.nullable = src.nullable;
    this.defaultDisplaySize = src.defaultDisplaySize;
    this.size = src.size;
    this.scale = src.scale;
    this.autoIncrement = src.autoIncrement;
    this.readOnly = src.readOnly;
    this.writable = src.writable;
  }

  public static final boolean isCaseSensitiveType(int type) {
    // Numeric, date/time, NULL and codes 1112 and 1116 are not case sensitive; every other type
    // code, such as VARCHAR, returns true.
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
    }
    return true;
  }

  public final String getSqlTypeName() throws SQLException {
    return TypeUtil.getSqlTypeName(getType(), isAutoIncrement());
  }

}
