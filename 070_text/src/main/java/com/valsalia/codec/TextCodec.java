package com.valsalia.codec;

import java.math.BigDecimal;

/**
 * Fixed-width text fields of a record.
 */
public final class TextCodec {
  private TextCodec() {
  }

  /**
   * The number's plain text right-aligned in width bytes, spaces before it; null when it needs
   * more room.
   */
  public static byte[] encodeDecimal(BigDecimal value, int width) {
    byte[] digits = value.toPlainString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    if (digits.length > width) {
      return null;
    }
    byte[] field = new byte[width];
    java.util.Arrays.fill(field, 0, width - digits.length, (byte) ' ');
    System.arraycopy(digits, 0, field, width - digits.length, digits.length);
    return field;
  }

  /**
   * A field with its trailing pad bytes cut off. A zero pad marks binary data, which comes back as
   * bytes; any other pad gives the text in the platform charset.
   */
  public static Object decodeText(byte[] value, int offset, int length, byte pad, int flags) {
    int end = offset + length;
    while (end > offset && value[end - 1] == pad) {
      end--;
    }
    if (pad == 0) {
      return java.util.Arrays.copyOfRange(value, offset, end);
    }
    return new String(value, offset, end - offset);
  }
}
