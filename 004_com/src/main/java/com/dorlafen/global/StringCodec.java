package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in a named charset; a null charset is the platform's default. An
 * unknown charset name throws the JDK's UnsupportedCharsetException.
 */
public final class StringCodec {
  private StringCodec() {
  }

  public static String decodeString(byte[] data, int offset, int length, String charset) {
    return new String(data, offset, length, charset == null ? Charset.defaultCharset() : Charset.forName(charset));
  }

  public static byte[] encodeString(String text, String charset) {
    return text.getBytes(charset == null ? Charset.defaultCharset() : Charset.forName(charset));
  }

  public static String decode(byte[] data, String charset) {
    return data == null ? null : decodeString(data, 0, data.length, charset);
  }

  public static String decode(byte[] data, int offset, int length, String charset) {
    return decodeString(data, offset, length, charset);
  }

  public static byte[] encode(String text, String charset) {
    return text == null ? null : encodeString(text, charset);
  }

  /** text with every occurrence of from replaced by to. */
  public static String replace(String text, String from, String to) {
    return text.replace(from, to);
  }
}
