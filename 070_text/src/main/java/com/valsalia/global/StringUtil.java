package com.valsalia.global;

import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Strings and their bytes in a named charset. A null charset means the platform default; a name
 * the VM doesn't know falls back to ISO-8859-1, so every byte keeps its value.
 */
public final class StringUtil {
  private StringUtil() {
  }

  public static String newString(char[] chars) {
    return new String(chars);
  }

  public static byte[] encode(String text, String charset) {
    if (text == null) {
      return null;
    }
    return text.getBytes(charset(charset));
  }

  public static String decode(byte[] bytes, String charset) {
    return bytes == null ? null : decode(bytes, 0, bytes.length, charset);
  }

  public static String decode(byte[] bytes, int offset, int length, String charset) {
    return new String(bytes, offset, length, charset(charset));
  }

  private static Charset charset(String name) {
    if (name == null) {
      return Charset.defaultCharset();
    }
    try {
      return Charset.forName(name);
    } catch (RuntimeException e) {
      return java.nio.charset.StandardCharsets.ISO_8859_1;
    }
  }

  public static Integer toInteger(int value) {
    return Integer.valueOf(value);
  }

  /** Replaces every occurrence of from; an empty from leaves the text as it is. */
  public static String replace(String text, String from, String to) {
    if (text == null || from == null || from.length() == 0) {
      return text;
    }
    return text.replace(from, to);
  }

  public static boolean isEqual(Object a, Object b) {
    return Objects.equals(a, b);
  }
}
