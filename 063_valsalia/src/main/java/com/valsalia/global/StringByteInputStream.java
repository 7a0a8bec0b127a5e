/*
 * Streams a String as raw bytes, two per char, high byte first and then low byte, without any
 * charset encoding.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.InputStream;

public class StringByteInputStream extends InputStream {
  private String data;
  private int remaining;
  private int position = 0;
  private boolean highByteNext = false;

  public StringByteInputStream(String in) {
    data = in;
    remaining = in.length() * 2;
  }

  /**
   * For "A" (0x0041) the calls return 0x00, then 0x41, then -1; position moves on only after the
   * low byte.
   */
  public int read() throws IOException {
    if (remaining == 0) {
      return -1;
    }
    --remaining;
    char current = data.charAt(position);
    if (highByteNext) {
      highByteNext = false;
      ++position;
      return current & 0xff;
    }
    highByteNext = true;

    return (current & 0xff00) >> 8;
  }

  public int available() throws IOException {
    return remaining;
  }

}
