package com.valsalia.util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Conversions between strings, chars and bytes in a named character set; a null name means the
 * platform's default character set.
 */
public final class CharArrays {

  private CharArrays() {
  }

  private static Charset charset(String enc) {
    return enc == null ? Charset.defaultCharset() : Charset.forName(enc);
  }

  public static byte[] getBytes(String s, String enc) {
    return s.getBytes(charset(enc));
  }

  public static byte[] stringToBytes(String s, String enc) {
    return s == null ? null : getBytes(s, enc);
  }

  public static String decodeBytes(byte[] b, int offset, int len, String enc) {
    return new String(b, offset, len, charset(enc));
  }

  public static String decodeBytes(byte[] b, String enc) {
    return decodeBytes(b, 0, b.length, enc);
  }

  /** The text's bytes in the named character set, its trailing blanks dropped. */
  public static byte[] normalize(String s, String enc) {
    int end = s.length();
    while (end > 0 && s.charAt(end - 1) == ' ')
      end--;
    return getBytes(s.substring(0, end), enc);
  }

  public static byte[] concat(byte[] a, byte[] b) {
    byte[] joined = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, joined, a.length, b.length);
    return joined;
  }

  public static String bytesToString(byte[] b, String enc) {
    return decodeBytes(b, 0, b.length, enc);
  }

  public static String bytesToString(byte[] b, int offset, int len, String enc) {
    return decodeBytes(b, offset, len, enc);
  }

  public static char[] bytesToChars(byte[] b, String enc) {
    return bytesToString(b, enc).toCharArray();
  }

  public static byte[] copyOf(byte[] b, int len) {
    return Arrays.copyOf(b, len);
  }

  public static char[] copyOf(char[] c, int len) {
    return Arrays.copyOf(c, len);
  }

  /** The index of the first occurrence of pattern in text at or after from, or -1. */
  public static int indexOf(char[] text, char[] pattern, int from) {
    outer:
    for (int i = Math.max(from, 0); i + pattern.length <= text.length; i++) {
      for (int j = 0; j < pattern.length; j++)
        if (text[i + j] != pattern[j])
          continue outer;
      return i;
    }
    return -1;
  }

  /** Text with every occurrence of target replaced; a null replacement removes it. */
  public static char[] replace(char[] text, char[] target, char[] replacement) {
    if (target.length == 0)
      return text;
    CharBuilder out = new CharBuilder(text.length);
    int start = 0;
    for (int i = indexOf(text, target, 0); i >= 0; i = indexOf(text, target, start)) {
      out.append(text, start, i - start);
      if (replacement != null)
        out.append(replacement, 0, replacement.length);
      start = i + target.length;
    }
    out.append(text, start, text.length - start);
    return out.toCharArray();
  }

  /** SQL LIKE of a name against a pattern: % stands for any run of characters, _ for one. */
  public static boolean like(String name, String pattern) {
    int n = 0, p = 0, starP = -1, starN = 0;
    while (n < name.length()) {
      if (p < pattern.length() && (pattern.charAt(p) == '_' || pattern.charAt(p) == name.charAt(n))) {
        n++;
        p++;
      } else if (p < pattern.length() && pattern.charAt(p) == '%') {
        starP = p++;
        starN = n;
      } else if (starP >= 0) {
        p = starP + 1;
        n = ++starN;
      } else
        return false;
    }
    while (p < pattern.length() && pattern.charAt(p) == '%')
      p++;
    return p == pattern.length();
  }

  /**
   * The parser tables this release carries are empty strings: an empty string gives a table of one
   * empty row, so the parser finds no action in its start state. Packed tables are not read.
   */
  public static short[][] toShortTable(String packed) {
    if (packed.length() != 0)
      throw new IllegalArgumentException("The SQL grammar tables of this release are empty; no packed table is read.");
    return new short[][] {new short[0]};
  }
}
