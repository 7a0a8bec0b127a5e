/*
 * Named byte codes from 0 to 33; some values have two names, and 17, 18 and 23 to 26 have none.
 */
package com.dorlafen.sql;

public class TypeCodes
{
  public static final byte CODE_0 = 0;

  public static final byte CODE_2 = 2;

  public static final byte CODE_3 = 3;

  /**
   * Same value as CODE_0, so a comparison against either name matches the same byte; CODE_2_ALT
   * and CODE_3_ALT likewise repeat CODE_2 and CODE_3.
   */
  public static final byte CODE_0_ALT = 0;

  public static final byte CODE_1 = 1;

  public static final byte CODE_2_ALT = 2;

  public static final byte CODE_3_ALT = 3;

  public static final byte CODE_4 = 4;

  public static final byte CODE_5 = 5;

  public static final byte CODE_6 = 6;

  public static final byte CODE_7 = 7;

  public static final byte CODE_8 = 8;

  public static final byte CODE_9 = 9;

  public static final byte CODE_10 = 10;

  public static final byte CODE_11 = 11;

  public static final byte CODE_12 = 12;

  public static final byte CODE_13 = 13;

  public static final byte CODE_14 = 14;

  public static final byte CODE_15 = 15;

  public static final byte CODE_16 = 16;

  public static final byte CODE_19 = 19;

  public static final byte CODE_20 = 20;

  public static final byte CODE_21 = 21;

  public static final byte CODE_22 = 22;

  public static final byte CODE_27 = 27;

  public static final byte CODE_28 = 28;

  public static final byte CODE_29 = 29;

  public static final byte CODE_30 = 30;

  public static final byte CODE_31 = 31;

  public static final byte CODE_32 = 32;

  public static final byte CODE_33 = 33;
}
