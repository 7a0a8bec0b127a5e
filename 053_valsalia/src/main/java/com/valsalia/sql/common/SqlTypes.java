package com.valsalia.sql.common;

import java.sql.JDBCType;

/**
 * Facts about java.sql.Types codes.
 */
public final class SqlTypes {

  private SqlTypes() {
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
}
