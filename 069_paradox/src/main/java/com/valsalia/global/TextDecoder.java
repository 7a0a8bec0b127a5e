package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Decodes bytes to text in a named charset, or in the platform's charset where none is named.
 */
public final class TextDecoder {

  private TextDecoder() {
  }

  public static String decode(byte[] data, String encoding) {
    if (data == null) {
      return null;
    }
    if (encoding == null) {
      return new String(data, Charset.defaultCharset());
    }
    try {
      return new String(data, encoding);
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException("Unsupported charset " + encoding, e);
    }
  }
}
