/*
 * Presents a String as a byte stream, one byte per char, keeping only each char's low eight bits;
 * remaining counts the chars left and is what available reports.
 */
package com.valsalia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 将 String 类型模拟成 InputStream
 */
public class StringInputStream extends InputStream {
  
  private int pos = 0;
  
  private int remaining;
  
  private String s;
  
  public StringInputStream(String s) {
    this.s = s;
    remaining = s.length();
  }
  
  public int read() throws IOException {
    if(remaining == 0) {
      return -1;
    }
    remaining--;
    char ch = s.charAt(pos++);
    return ch & 0xff;
  }
  
  public int available() throws IOException {
    return remaining;
  }
  
}
