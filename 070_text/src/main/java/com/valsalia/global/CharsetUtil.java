package com.valsalia.global;

/**
 * Byte order marks at the start of a text file. A kind is an index into the table below, or -1
 * for none.
 */
public final class CharsetUtil {
  private static final byte[][] BOMS = {
    { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
    { (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF },
    { (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00 },
    { (byte) 0xFE, (byte) 0xFF },
    { (byte) 0xFF, (byte) 0xFE },
  };
  private static final String[] NAMES = { "UTF-8", "UTF-32BE", "UTF-32LE", "UTF-16BE", "UTF-16LE" };

  private CharsetUtil() {
  }

  /**
   * The kind of mark the first bytes carry. The four-byte marks are tested before the two-byte
   * ones, since FF FE 00 00 also starts with FF FE.
   */
  public static int detectBom(byte[] head) {
    for (int kind = 0; kind < BOMS.length; kind++) {
      byte[] bom = BOMS[kind];
      if (head.length < bom.length) {
        continue;
      }
      int i = 0;
      while (i < bom.length && head[i] == bom[i]) {
        i++;
      }
      if (i == bom.length) {
        return kind;
      }
    }
    return -1;
  }

  public static byte[] bomBytes(int kind) {
    return kind < 0 || kind >= BOMS.length ? null : BOMS[kind].clone();
  }

  public static String charsetName(int kind) {
    return kind < 0 || kind >= NAMES.length ? null : NAMES[kind];
  }
}
