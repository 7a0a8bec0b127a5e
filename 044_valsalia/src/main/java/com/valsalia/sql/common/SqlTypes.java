package com.valsalia.sql.common;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Names, classes and sizes of the type codes that columns and parameters carry: the
 * java.sql.Types codes, and the driver's own codes 1112 (currency), 1113, 1114 and 1117 (binary
 * data), 1115 (a single character) and 1116 (a short number).
 */
public final class SqlTypes {

  private SqlTypes() {
  }

  public static String getTypeName(int type) {
    switch (type) {
      case 1112: return "CURRENCY";
      case 1113:
      case 1114:
      case 1117: return "LONGVARBINARY";
      case 1115: return "CHAR";
      case 1116: return "SMALLINT";
      default:
        try {
          return JDBCType.valueOf(type).getName();
        }
        catch (IllegalArgumentException e) {
          return "OTHER";
        }
    }
  }

  /**
   * An auto-increment column keeps the name of its type.
   */
  public static String getTypeName(int type, boolean autoIncrement) {
    return getTypeName(type);
  }

  public static String typeFor(int type, boolean autoIncrement) {
    return getTypeName(type, autoIncrement);
  }

  public static boolean isSigned(int type) {
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
      case 1112:
      case 1116: return true;
      default: return false;
    }
  }

  /**
   * Fixed types give their JDBC precision; decimal types the column's precision, and text and
   * binary types its display size. Without column information those give 0.
   */
  public static int getPrecision(int type, ColumnBase column) {
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN: return 1;
      case Types.TINYINT: return 3;
      case Types.SMALLINT:
      case 1116: return 5;
      case Types.INTEGER: return 10;
      case Types.BIGINT: return 19;
      case Types.REAL: return 7;
      case Types.FLOAT:
      case Types.DOUBLE: return 15;
      case Types.DATE: return 10;
      case Types.TIME: return 8;
      case Types.TIMESTAMP: return 19;
      case 1115: return 1;
      case Types.DECIMAL:
      case Types.NUMERIC:
      case 1112: return column == null ? 0 : column.getPrecision();
      default: return column == null ? 0 : column.getDisplaySize();
    }
  }

  public static int getScale(int type, ColumnBase column) {
    switch (type) {
      case Types.DECIMAL:
      case Types.NUMERIC:
      case 1112: return column == null ? 0 : column.getScale();
      default: return 0;
    }
  }

  public static String getClassName(int type) {
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN: return "java.lang.Boolean";
      case Types.TINYINT: return "java.lang.Byte";
      case Types.SMALLINT:
      case 1116: return "java.lang.Short";
      case Types.INTEGER: return "java.lang.Integer";
      case Types.BIGINT: return "java.lang.Long";
      case Types.FLOAT:
      case Types.REAL: return "java.lang.Float";
      case Types.DOUBLE: return "java.lang.Double";
      case Types.DECIMAL: return "java.math.BigDecimal";
      case Types.NUMERIC: return "java.math.BigDecimal";
      case Types.DATE: return "java.sql.Date";
      case Types.TIME: return "java.sql.Time";
      case Types.TIMESTAMP: return "java.sql.Timestamp";
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR: return "java.lang.String";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case 1113:
      case 1114:
      case 1117: return "[B";
      case Types.BLOB: return "java.sql.Blob";
      case Types.CLOB: return "java.sql.Clob";
      case 1115: return "java.lang.Character";
      case 1112: return "com.valsalia.sql.common.Money";
      default: return "java.lang.Object";
    }
  }
}
