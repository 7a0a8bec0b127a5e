package com.valsalia.global;

/**
 * Backslash escapes in option values, such as a separator given as \t.
 */
public final class EscapeUtil {
  private EscapeUtil() {
  }

  /**
   * Turns \t, \n, \r, \f, \b, \0, \\, \' and \" into their characters, \\uXXXX into its code unit
   * and \\xHH into its byte value. Any other backslash is kept as it stands.
   */
  public static char[] unescape(char[] text) {
    StringBuilder out = new StringBuilder(text.length);
    for (int i = 0; i < text.length; i++) {
      char c = text[i];
      if (c != '\\' || i + 1 >= text.length) {
        out.append(c);
        continue;
      }
      char n = text[i + 1];
      int hex = n == 'u' ? 4 : n == 'x' ? 2 : 0;
      if (hex > 0) {
        if (isHex(text, i + 2, hex)) {
          out.append((char) Integer.parseInt(new String(text, i + 2, hex), 16));
          i += 1 + hex;
        } else {
          out.append(c);
        }
        continue;
      }
      int p = "tnrfb0\\'\"".indexOf(n);
      if (p < 0) {
        out.append(c);
        continue;
      }
      out.append("\t\n\r\f\b\0\\'\"".charAt(p));
      i++;
    }
    char[] result = new char[out.length()];
    out.getChars(0, result.length, result, 0);
    return result;
  }

  private static boolean isHex(char[] text, int from, int count) {
    if (from + count > text.length) {
      return false;
    }
    for (int i = from; i < from + count; i++) {
      if (Character.digit(text[i], 16) < 0) {
        return false;
      }
    }
    return true;
  }
}
