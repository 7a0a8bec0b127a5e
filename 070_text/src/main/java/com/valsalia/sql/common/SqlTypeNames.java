package com.valsalia.sql.common;

import java.sql.JDBCType;
import java.util.Locale;

/**
 * Names of java.sql.Types codes.
 */
public final class SqlTypeNames {
  private SqlTypeNames() {
  }

  /** The type's JDBC name, in lower case if asked; an unknown code gives "type n". */
  public static String typeName(int type, boolean lowerCase) {
    String name;
    try {
      name = JDBCType.valueOf(type).getName();
    } catch (IllegalArgumentException e) {
      name = "TYPE " + type;
    }
    return lowerCase ? name.toLowerCase(Locale.ROOT) : name;
  }
}
