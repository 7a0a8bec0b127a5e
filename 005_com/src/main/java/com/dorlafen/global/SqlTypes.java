/*
 * Shared constants: integer type codes, reusable empty arrays, and zero and epoch values, plus
 * normalizeType, which maps some of these codes to other codes and returns any other input
 * unchanged.
 */
package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class SqlTypes {

  public final static int MAGIC_CODE = -80298029;

  public final static int TYPE_1112 = 1112;

  public final static int TYPE_1113 = 1113;

  public final static int TYPE_1114 = 1114;

  public final static int TYPE_1115 = 1115;

  public final static int TYPE_1116 = 1116;

  public final static int TYPE_1117 = 1117;

  public final static int TYPE_1118 = 1118;

  public final static int TYPE_1132 = 1132;

  public final static int TYPE_1133 = 1133;

  public final static int TYPE_1134 = 1134;

  public final static int TYPE_1135 = 1135;

  public final static int TYPE_1422 = 1422;

  public final static int TYPE_2000 = 2000;

  public final static int TYPE_2004 = 2004;

  public final static int TYPE_2005 = 2005;

  public final static int TYPE_2003 = 2003;

  public final static int TYPE_16 = 16;

  public final static int TYPE_2009 = 2009;

  /**
   * Zero-length arrays shared by every user; having no elements, they cannot be altered.
   */
  public final static char[] EMPTY_CHARS = new char[0];

  public final static byte[] EMPTY_BYTES = new byte[0];

  public final static String EMPTY_STRING = "";

  public final static String[] EMPTY_STRINGS = new String[0];

  /**
   * Made with new, so each is a distinct object from the cached Integer.valueOf instances; compare
   * them with equals.
   */
  public final static Integer ONE_INTEGER = new Integer(1);

  public final static Integer ZERO_INTEGER = new Integer(0);

  /**
   * Built from the double 0.0, so its scale is 0 and it prints as 0.
   */
  public final static BigDecimal ZERO_DECIMAL = new BigDecimal(0.0);

  /**
   * Millisecond 0 of the epoch. Date, Time and Timestamp are mutable, so these shared instances
   * must not be changed.
   */
  public final static Date EPOCH_DATE = new Date(0L);

  public final static Time EPOCH_TIME = new Time(0L);

  public final static Timestamp EPOCH_TIMESTAMP = new Timestamp(0L);

  /**
   * An object used only for its identity; no other object equals it.
   */
  public final static Object SENTINEL = new Object();

  public final static int[] EMPTY_INTS = new int[0];

  /**
   * Folds 1132 and 1133 to -1 and folds 1113, 1114 and 1118 to -4. Each other listed code maps to
   * a single value, 2009 maps to itself, and any code not listed, such as 1422 or 16, is returned
   * as is.
   */
  public static final int normalizeType(int type) {
    switch (type) {
      case TYPE_1132:
      case TYPE_1133:
        return -1;
      case TYPE_1134:
        return 2003;
      case TYPE_1115:
        return 4;
      case TYPE_1113:
      case TYPE_1118:
      case TYPE_1114:
        return -4;
      case TYPE_1116:
        return 5;
      case TYPE_1117:
        return -2;
      case TYPE_1112:
        return 2;
      case TYPE_2009:
        return 2009;

    }
    return type;

  }

}
