/*
 * Reads a String as bytes, one byte per char, returning the low 8 bits of each; for example 'A'
 * gives 65. After the last char every read returns -1.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;

public class StringInputStream extends InputStream
{
  private int position = 0;
  private int remaining; private String source;
  
  public StringInputStream(String source)
  {
    this.source = source;
    this.remaining = source.length();
  }
  
  @Override
  public int read() throws IOException {
    if (this.remaining == 0) {
      return -1;
    }
    this.remaining -= 1;
    char ch = this.source.charAt(this.position++);
    return ch & 0xFF;
  }
  
  @Override
  public int available() throws IOException {
    return this.remaining;
  }
}
