package com.valsalia.global;

import java.sql.Types;

/**
 * Constants of the driver: its own type codes above the JDBC ones and their JDBC equivalents.
 */
public final class Constants {

  private Constants() {
  }

  public static final int[] EMPTY_INT_ARRAY = new int[0];

  /** The stored value of SQL NULL: one shared array, told apart by reference, never copied. */
  public static final byte[] NULL_BYTES = new byte[0];

  /** The bytes of a text value that has none (DbfColumn pads them to the key length). */
  public static final byte[] DEFAULT_BYTES = new byte[0];

  /**
   * Maps the driver's own codes to JDBC ones, as DBF columns store them: 1112 Currency and 1113
   * Graphics are OTHER, 1114, 1117 and 1118 BLOB, 1115 and 1116 INTEGER. JDBC codes pass through.
   */
  public static int toJdbcType(int sqlType) {
    switch (sqlType) {
      case 1112:
      case 1113:
        return Types.OTHER;
      case 1114:
      case 1117:
      case 1118:
        return Types.BLOB;
      case 1115:
      case 1116:
        return Types.INTEGER;
      default:
        return sqlType;
    }
  }
}
