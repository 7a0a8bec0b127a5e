/*
 * Base for the type tables: subclasses register type arrays and lengths per native key in their
 * constructors, callers look them up, and forDatabase picks a table from the connection names.
 */
package com.valsalia.sql.mapping;

import java.util.HashMap;

import com.valsalia.sql.types.SqlType;

public abstract class SqlTypeMapping {
  private HashMap typeMap = new HashMap();
  private HashMap lengthMap = new HashMap();

  /**
   * Returned by getAllTypes for a type that has no registered mapping.
   */
  private SqlType[] defaultTypes = { SqlType.UNKNOWN};

  /**
   * An unknown key gives SqlType.UNKNOWN; otherwise index 0 is read, so every registered array
   * needs at least one element.
   */
  public SqlType getPrimaryType(SqlType sqlType) {
    SqlType[] types = (SqlType[]) typeMap.get(sqlType);
    if (types == null) {
      return SqlType.UNKNOWN;
    }
    return types[0];
  }

  /**
   * -1 means no length was registered for this key.
   */
  public int getLength(SqlType sqlType) {
    Object length = lengthMap.get(sqlType);
    if (length == null) {
      return -1;
    }
    return ( (Integer) length).intValue();
  }

  public SqlType[] getAllTypes(SqlType sqlType) {
    SqlType types[] = (SqlType[]) typeMap.get(sqlType);
    if (types == null) {
      return defaultTypes;
    }
    else {
      return types;
    }
  }

  protected void putTypes(Object nativeId, SqlType[] types) {
    typeMap.put(nativeId, types);
  }

  protected void putLength(Object nativeId, int length) {
    lengthMap.put(nativeId, new Integer(length));
  }

  /**
   * indexOf is case-sensitive, so both names must contain the upper-case markers; any other pair
   * of names yields null.
   */
  public static SqlTypeMapping forDatabase(String productName,
                                           String driverName) {
    if (productName.indexOf("ORACLE") >= 0 &&
        driverName.indexOf("HXTTPARADOX") >= 0) {
      return ParadoxTypeMapping.getInstance();
    }
    return null;
  }
}
