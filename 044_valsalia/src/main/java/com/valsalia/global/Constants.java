/*
 * Collects fixed values in one final class: two tag byte arrays, reserved field names, sentinel
 * and error ints, byte flags, and numbered mode, type, state, kind and code groups, plus shared
 * empty arrays and an empty string.
 */
package com.valsalia.global;

/**
 * <p>Description: 一些常用的全局常量 </p>
 */

public final class Constants {
  /**
   * getBytes() with no charset argument encodes with the JVM's default charset, and both arrays
   * are built once, when the class is initialised.
   */
  public static final byte[] HXTT_TAG_BYTES = "HXTT Remote Connection".getBytes();
  public static final byte[] VERSION_BYTES = "v1.1".getBytes();

  /**
   * Primitive static finals set from constant expressions are inlined into the classes that read
   * them at compile time, so changing one of these numbers means recompiling every reader.
   */
  public static final int MAGIC_STAMP = -19720829;

  public static final String ROWID_NAME = "_rowid_";

  /**
   * NO_INDEX (-1) and NO_VALUE (-2) differ, so a caller holding one int can tell the two sentinels
   * apart.
   */
  public static final int NO_INDEX = -1;

  /**
   * Generated field for lock detection.
   */
  public static final String LOCK_FLAG_NAME = "_LockFlag_";

  public static final int NO_VALUE = -2;

  public static final int TYPE_201 = 201;

  /**
   * These flags are typed byte, so they can be stored in a byte field or array without a cast.
   */
  public static final byte FLAG_ZERO = 0;

  public static final byte FLAG_TWO = 2;

  public static final byte FLAG_THREE = 3;

  public static final int ERROR_CODE_A = -2147483548;

  public static final int ERROR_CODE_B = -2147483546;

  public static final int ERROR_CODE_C = -2147483545;

  public static final int ERROR_CODE_D = -2147483544;

  public static final int ERROR_CODE_E = -2147483543;

  public static final int MODE_ONE = 1;

  public static final int MODE_TWO = 2;

  public static final int MODE_THREE = 3;

  public static final int MODE_FOUR = 4;

  public static final int TYPE_301 = 301;

  public static final int TYPE_303 = 303;

  public static final int TYPE_304 = 304;

  public static final int TYPE_305 = 305;

  public static final int TYPE_307 = 307;

  public static final int TYPE_302 = 302;

  public static final int TYPE_308 = 308;

  public static final int TYPE_309 = 309;

  public static final int TYPE_310 = 310;

  public static final int TYPE_311 = 311;

  public static final int STATE_NONE = 0;

  public static final int STATE_ONE = 1;

  public static final int KIND_NONE = 0;

  public static final int KIND_ONE = 1;

  public static final int KIND_TWO = 2;

  public static final int KIND_FOUR = 4;

  public static final int KIND_SEVEN = 7;

  public static final int FLAG_VOID = 1;

  /**
   * Zero-length arrays have no element to change, so one shared instance of each can stand for any
   * empty result.
   */
  public static final char[] EMPTY_CHARS = new char[0];

  public static final byte[] EMPTY_BYTES = new byte[0];

  public static final String EMPTY_STRING = "";

  public static final int CODE_1112 = 1112;

  public static final int CODE_1113 = 1113;

  public static final int CODE_1114 = 1114;

  public static final int CODE_1115 = 1115;

  public static final int CODE_1116 = 1116;

  public static final int CODE_1117 = 1117;

  public static final int CODE_2000 = 2000;

  public static final int CODE_2004 = 2004;

  public static final int CODE_2005 = 2005;

  public static final int SIZE_16 = 0x10;

}
