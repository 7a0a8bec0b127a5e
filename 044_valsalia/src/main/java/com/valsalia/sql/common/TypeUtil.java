package com.valsalia.sql.common;

import java.sql.Types;

/**
 * Type-code tests used when expanding column lists.
 */
public final class TypeUtil {

  private TypeUtil() {
  }

  /**
   * The types whose values have no fixed width (display size 0): long text and binary data,
   * LOBs and Java objects.
   */
  public static boolean isLargeObject(int type) {
    switch (type) {
      case Types.LONGVARBINARY:
      case Types.LONGVARCHAR:
      case Types.BLOB:
      case Types.CLOB:
      case Types.JAVA_OBJECT:
      case 1113:
      case 1114:
      case 1117: return true;
      default: return false;
    }
  }
}
