/*
 * Byte stream that returns a String's chars one by one.
 */
package com.dorlafen.sql;

import java.io.IOException;
import java.io.InputStream;

public class StringInputStream extends InputStream {
  private String text;
  /**
   * Chars not yet read; read returns -1 once it reaches 0.
   */
  private int remaining;
  private int position = 0;

  public StringInputStream(String text) {
    this.text = text;
    this.remaining = text.length();
  }

  public int read() throws IOException {
    if (this.remaining == 0) return -1;
    this.remaining -= 1;
    char ch = this.text.charAt(this.position);
    this.position += 1;
    // Keeps only the low 8 bits: 'é' (233) stays 233, while '€' (0x20AC) becomes 0xAC.
    return ch & 0xFF;
  }

  public int available()
    throws IOException
  {
    return this.remaining;
  }
}
