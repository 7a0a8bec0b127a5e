/*
 * Public int constants numbered 0 through 78, each name spelling out its own value. Being
 * consecutive rather than single bits, they are compared as whole values; ORing two of them can
 * produce a third, for example 1 | 2 = 3, which equals TYPE_03.
 */
package com.valsalia.sql.cobol;

public class CobolTypeCodes
{

  public static final int ZERO_TYPE = 0;
  public static final int ONE_TYPE = 1;
  public static final int TYPE_02 = 2;
  public static final int TYPE_03 = 3;
  public static final int TYPE_04 = 4;
  public static final int TYPE_05 = 5;
  public static final int TYPE_06 = 6;
  public static final int TYPE_07 = 7;
  public static final int TYPE_08 = 8;
  public static final int TYPE_09 = 9;
  public static final int TYPE_10 = 10;
  public static final int TYPE_11 = 11;
  public static final int TYPE_12 = 12;
  public static final int TYPE_13 = 13;
  public static final int TYPE_14 = 14;
  public static final int TYPE_15 = 15;
  public static final int TYPE_16 = 16;
  public static final int TYPE_17 = 17;
  public static final int TYPE_18 = 18;
  public static final int TYPE_19 = 19;
  public static final int TYPE_20 = 20;
  public static final int TYPE_21 = 21;
  public static final int TYPE_22 = 22;
  public static final int TYPE_23 = 23;
  public static final int TYPE_24 = 24;
  public static final int TYPE_25 = 25;
  public static final int TYPE_26 = 26;
  public static final int TYPE_27 = 27;
  public static final int TYPE_28 = 28;
  public static final int TYPE_29 = 29;
  public static final int TYPE_30 = 30;
  public static final int TYPE_31 = 31;
  public static final int TYPE_32 = 32;
  public static final int TYPE_33 = 33;
  public static final int TYPE_34 = 34;
  public static final int TYPE_35 = 35;
  public static final int TYPE_36 = 36;
  public static final int TYPE_37 = 37;
  public static final int TYPE_38 = 38;
  public static final int TYPE_39 = 39;
  public static final int TYPE_40 = 40;
  public static final int TYPE_41 = 41;
  public static final int TYPE_42 = 42;
  public static final int TYPE_43 = 43;
  public static final int TYPE_44 = 44;
  public static final int TYPE_45 = 45;
  public static final int TYPE_46 = 46;
  public static final int TYPE_47 = 47;
  public static final int TYPE_48 = 48;
  public static final int TYPE_49 = 49;
  public static final int TYPE_50 = 50;
  public static final int TYPE_51 = 51;
  public static final int TYPE_52 = 52;
  public static final int TYPE_53 = 53;
  public static final int TYPE_54 = 54;
  public static final int TYPE_55 = 55;
  public static final int TYPE_56 = 56;
  public static final int TYPE_57 = 57;
  public static final int TYPE_58 = 58;
  public static final int TYPE_59 = 59;
  public static final int TYPE_60 = 60;
  public static final int TYPE_61 = 61;
  public static final int TYPE_62 = 62;
  public static final int TYPE_63 = 63;
  public static final int TYPE_64 = 64;
  public static final int TYPE_65 = 65;
  public static final int TYPE_66 = 66;
  public static final int TYPE_67 = 67;
  public static final int TYPE_68 = 68;
  public static final int TYPE_69 = 69;
  public static final int TYPE_70 = 70;
  public static final int TYPE_71 = 71;
  public static final int TYPE_72 = 72;
  public static final int TYPE_73 = 73;
  public static final int TYPE_74 = 74;
  public static final int TYPE_75 = 75;
  public static final int TYPE_76 = 76;
  public static final int TYPE_77 = 77;
  /**
   * 78 is the highest code; any value above it matches none of these names.
   */
  public static final int TYPE_78 = 78;

  /**
   * No-argument constructor; the class has no instance fields, so an instance carries nothing and
   * the constants are read statically.
   */
  public CobolTypeCodes()
  {
  }
}
