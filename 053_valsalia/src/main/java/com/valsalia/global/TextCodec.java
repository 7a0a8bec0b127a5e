package com.valsalia.global;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Turns the bytes of the files into text and back in the connection's encoding. With no encoding,
 * or one the JVM does not know, each byte is one character (ISO-8859-1), so bytes survive the
 * round trip.
 */
public final class TextCodec {

  private TextCodec() {
  }

  private static Charset charset(String encoding) {
    if (encoding == null) return StandardCharsets.ISO_8859_1;
    try {
      return Charset.forName(encoding);
    } catch (IllegalArgumentException e) {
      return StandardCharsets.ISO_8859_1;
    }
  }

  public static String decode(byte[] data, String encoding) {
    return data == null ? null : new String(data, charset(encoding));
  }

  public static String decode(byte[] data, int offset, int length, String encoding) {
    return data == null ? null : new String(data, offset, length, charset(encoding));
  }

  public static byte[] encode(String text, String encoding) {
    return text == null ? null : text.getBytes(charset(encoding));
  }
}
