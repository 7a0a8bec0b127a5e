package com.valsalia.sql.common;

import com.valsalia.global.SqlTyped;
import java.sql.JDBCType;

/**
 * Facts about java.sql.Types codes.
 */
public final class SqlTypes {

  private SqlTypes() {
  }

  /** The java.sql.Types code of a column or key expression. */
  public static int typeOf(Object expression) {
    return ((SqlTyped) expression).getSqlType();
  }

  /** The JDBC name of the type; an auto-increment integer column is AUTOINCREMENT. */
  public static String getTypeName(int sqlType, boolean autoIncrement) {
    if (autoIncrement && (sqlType == java.sql.Types.INTEGER || sqlType == java.sql.Types.BIGINT))
      return "AUTOINCREMENT";
    try {
      return JDBCType.valueOf(sqlType).getName();
    } catch (IllegalArgumentException e) {
      return "OTHER";
    }
  }

  /** Numeric types carry a sign; Currency (1112) is one of them. */
  public static boolean isSigned(int sqlType) {
    switch (sqlType) {
      case java.sql.Types.TINYINT:
      case java.sql.Types.SMALLINT:
      case java.sql.Types.INTEGER:
      case java.sql.Types.BIGINT:
      case java.sql.Types.REAL:
      case java.sql.Types.FLOAT:
      case java.sql.Types.DOUBLE:
      case java.sql.Types.NUMERIC:
      case java.sql.Types.DECIMAL:
      case 1112:
        return true;
      default:
        return false;
    }
  }

  /** Types of fixed size have their own precision; the others take the column's. */
  public static int getPrecision(int sqlType, DataValue column) {
    switch (sqlType) {
      case java.sql.Types.BIT:
      case java.sql.Types.BOOLEAN:
        return 1;
      case java.sql.Types.TINYINT:
        return 3;
      case java.sql.Types.SMALLINT:
        return 5;
      case java.sql.Types.INTEGER:
        return 10;
      case java.sql.Types.BIGINT:
        return 19;
      case java.sql.Types.REAL:
        return 7;
      case java.sql.Types.FLOAT:
      case java.sql.Types.DOUBLE:
        return 15;
      case java.sql.Types.DATE:
        return 10;
      case java.sql.Types.TIME:
        return 8;
      case java.sql.Types.TIMESTAMP:
        return 23;
      default:
        return column.getPrecision();
    }
  }

  /** Only exact numerics (and Currency) have a scale. */
  public static int getScale(int sqlType, DataValue column) {
    switch (sqlType) {
      case java.sql.Types.NUMERIC:
      case java.sql.Types.DECIMAL:
      case 1112:
        return column.getScale();
      default:
        return 0;
    }
  }
}
