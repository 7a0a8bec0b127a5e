/*
 * Defines integer codes grouped by their hexadecimal high digits, plus a mask test for bit
 * 0x10000000 and a fixed membership test over thirteen of the codes. It extends SavepointSupport,
 * so the byte TYPE constants and createSavepoint are also reachable through this class.
 */
package com.valsalia.sql.common;

public class SqlConstants extends SavepointSupport {

  /**
   * Each name spells the decimal value of its hex literal; for example, 0x00010001 is 65537.
   */
  public static final int CODE_65537 = 0x00010001;

  public static final int CODE_4098 = 0x00001002;
  public static final int CODE_4099 = 0x00001003;
  public static final int CODE_4100 = 0x00001004;

  public static final int CODE_8193 = 0x00002001;
  public static final int CODE_8194 = 0x00002002;
  public static final int CODE_8195 = 0x00002003;
  public static final int CODE_8196 = 0x00002004;
  public static final int CODE_8197 = 0x00002005;
  public static final int CODE_8198 = 0x00002006;
  public static final int CODE_8199 = 0x00002007;
  public static final int CODE_8200 = 0x00002008;
  public static final int CODE_8201 = 0x00002009;

  /**
   * Names jump from CODE_8201 to CODE_8208 because the hex values go from 0x2009 to 0x2010,
   * skipping the digits A to F. The same gap appears after CODE_8217, CODE_16393 and CODE_20489.
   */
  public static final int CODE_8208 = 0x00002010;
  public static final int CODE_8209 = 0x00002011;
  public static final int CODE_8210 = 0x00002012;
  public static final int CODE_8211 = 0x00002013;
  public static final int CODE_8212 = 0x00002014;
  public static final int CODE_8213 = 0x00002015;
  public static final int CODE_8214 = 0x00002016;
  public static final int CODE_8215 = 0x00002017;
  public static final int CODE_8216 = 0x00002018;
  public static final int CODE_8217 = 0x00002019;

  public static final int CODE_8224 = 0x00002020;
  public static final int CODE_8225 = 0x00002021;
  public static final int CODE_8226 = 0x00002022;
  public static final int CODE_8227 = 0x00002023;
  public static final int CODE_8228 = 0x00002024;
  public static final int CODE_8229 = 0x00002025;
  public static final int CODE_8230 = 0x00002026;
  public static final int CODE_8231 = 0x00002027;
  public static final int CODE_8232 = 0x00002028;
  public static final int CODE_8233 = 0x00002029;
  public static final int CODE_8256 = 0x00002040;
  public static final int CODE_8257 = 0x00002041;
  public static final int CODE_8258 = 0x00002042;
  public static final int CODE_8259 = 0x00002043;
  public static final int CODE_8260 = 0x00002044;
  public static final int CODE_8261 = 0x00002045;

  public static final int CODE_8272 = 0x00002050;

  public static final int CODE_12289 = 0x00003001;

  public static final int CODE_16385 = 0x00004001;
  public static final int CODE_16386 = 0x00004002;
  public static final int CODE_16387 = 0x00004003;
  public static final int CODE_16388 = 0x00004004;
  public static final int CODE_16389 = 0x00004005;
  public static final int CODE_16390 = 0x00004006;
  public static final int CODE_16391 = 0x00004007;
  public static final int CODE_16392 = 0x00004008;
  public static final int CODE_16393 = 0x00004009;

  public static final int CODE_16400 = 0x00004010;

  public static final int CODE_20481 = 0x00005001;
  public static final int CODE_20482 = 0x00005002;
  public static final int CODE_20483 = 0x00005003;
  public static final int CODE_20484 = 0x00005004;
  public static final int CODE_20485 = 0x00005005;
  public static final int CODE_20486 = 0x00005006;
  public static final int CODE_20487 = 0x00005007;
  public static final int CODE_20488 = 0x00005008;
  public static final int CODE_20489 = 0x00005009;

  public static final int CODE_20496 = 0x00005010;
  public static final int CODE_20497 = 0x00005011;
  public static final int CODE_20498 = 0x00005012;
  public static final int CODE_20499 = 0x00005013;
  public static final int CODE_20500 = 0x00005014;
  public static final int CODE_20501 = 0x00005015;
  public static final int CODE_20502 = 0x00005016;

  public static final int CODE_24577 = 0x00006001;

  public static final int CODE_28673 = 0x00007001;
  public static final int CODE_28674 = 0x00007002;

  public static final int CODE_32769 = 0x00008001;

  /**
   * Bit 28 alone. It is kept private and read only by hasExtendedFlag, while the public
   * CODE_268435457 through CODE_268435475 values all carry it.
   */
  private static final int CODE_268435456 = 0x10000000;

  public static final int CODE_268435457 = 0x10000001;
  public static final int CODE_268435458 = 0x10000002;
  public static final int CODE_268435459 = 0x10000003;

  public static final int CODE_268435473 = 0x10000011;
  public static final int CODE_268435474 = 0x10000012;
  public static final int CODE_268435475 = 0x10000013;

  /**
   * True when bit 28 is set, whatever the low bits are. CODE_268435457 (0x10000001) & 0x10000000
   * is nonzero, so the result is true; CODE_8193 (0x2001) gives 0, so the result is false.
   */
  public static boolean hasExtendedFlag(int num) {
    return (num & CODE_268435456) != 0;
  }

  /**
   * Compares whole values against a fixed list of thirteen codes: CODE_8196 gives true, while its
   * neighbour CODE_8197 gives false. Because the comparison is exact, a code with bit 28 set, such
   * as 0x10001004, returns false even though its low bits equal CODE_4100.
   */
  public static boolean isSpecialCode(int command) {
    switch (command) {
      case CODE_4100:
      case CODE_8196:
      case CODE_8200:
      case CODE_8201:
      case CODE_16387:
      case CODE_16392:
      case CODE_16393:
      case CODE_20482:
      case CODE_20487:
      case CODE_20488:
      case CODE_20489:
      case CODE_24577:
      case CODE_32769:
        return true;

      default:
        return false;
    }
  }

}
