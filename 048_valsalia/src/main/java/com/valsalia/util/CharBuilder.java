/*
 * Growable char buffer: chars holds the text in slots 0 to count-1, and each append or insert
 * checks the new length and calls grow before copying. Insert methods shift the tail right with
 * arraycopy, setLength pads with NUL or truncates, and toString, toCharArray and hashCode read
 * only the live part.
 */
package com.valsalia.util;

/**
 * 字符缓冲
 */

public final class CharBuilder {
  
  private char[] chars;
  
  private int count;
  
  public CharBuilder() {
    this(16);
  }
  
  public CharBuilder(int length) {
    chars = new char[length];
  }
  
  public CharBuilder(String str){
    this(str.length() + 16);
    append(str);
  }

  public int length(){
    return count;
  }
  
  private void grow(int minCapacity){
    // Adds one and doubles, e.g. 16 becomes 34, capped at Integer.MAX_VALUE on overflow, or
    // minCapacity if that is larger.
    int newCapacity = (chars.length + 1) * 2;
    if (newCapacity < 0) {
      newCapacity = Integer.MAX_VALUE;
    } else if (minCapacity > newCapacity) {
      newCapacity = minCapacity;
    }
    char newChars[] = new char[newCapacity];
    System.arraycopy(chars, 0, newChars, 0, count);
    chars = newChars;
  }
  
  public void setLength(int newLength){
    if (newLength < 0)
      throw new StringIndexOutOfBoundsException(newLength);
    if (newLength > chars.length)
      grow(newLength);
    // Growing pads with '\0', e.g. "ab" set to 4 gives "ab\0\0"; shrinking only lowers count and
    // leaves the old chars in the array.
    if (count < newLength) {
      for (; count < newLength; count++)
        chars[count] = '\0';
    } else {
      count = newLength;
    }
  }
  
  public void append(String str) {
    // A null string is appended as the four characters "null", which is what String.valueOf gives.
    if(str==null){
      str = String.valueOf(str);
    }
    int len = str.length();
    int newcount = count + len;
    if (newcount > chars.length) grow(newcount);
    str.getChars(0, len, chars, count);
    count = newcount;
  }
  
  public void append(char[] str) {
    int len = str.length;
    int newcount = count + len;
    if (newcount > chars.length) 
      grow(newcount);
    System.arraycopy(str, 0, chars, count, len);
    count = newcount;
  }
  
  public void append(char[] str, int offset, int len) {
    if(len >0) {
      int newcount = count + len;
      if (newcount > chars.length) 
        grow(newcount);
      System.arraycopy(str, offset, chars, count, len);
      count = newcount;
    }
  }
  
  public void append(char c) {
    int newcount = count + 1;
    if (newcount > chars.length) 
      grow(newcount);
    chars[count++] = c;
  }

  public void insert(int index, String s) {
    if (index >= 0 && index <= count) {
      if(s==null){
        s = String.valueOf(s);
      }
      int len = s.length();
      int newcount = count + len;
      if (newcount > chars.length) 
        grow(newcount);
      System.arraycopy(chars, index, chars, index + len, count - index);
      s.getChars(0, len, chars, index);
      count = newcount;
    } else {
      throw new StringIndexOutOfBoundsException();
    }
  }
  
  public void insert(int index, char c) {
    int newcount = count + 1;
    if (newcount > chars.length) 
      grow(newcount);
    System.arraycopy(chars, index, chars, index + 1, count - index);
    chars[index] = c;
    count = newcount;
  }
  
  public void insertRepeated(int index, char c, int repeat){
    if(repeat>0){
      int newcount = count + repeat;
      if (newcount > chars.length) 
        grow(newcount);
      // Opens a gap of repeat chars at index, then fills it with c, e.g. "ab" with index 1, c '-'
      // and repeat 2 gives "a--b".
      System.arraycopy(chars, index, chars, index + repeat, count - index);
      for(int i = 0; i < repeat; i++){
        chars[index + i] = c;
      }
      count = newcount;
    }
  }
  
  public void reverse(){
    int x = count - 1;
    // Swaps pairs from the middle outwards, with y the last left-hand index to swap: count 5 gives
    // x 4 and y 1, swapping 1 with 3 and then 0 with 4, while count 0 or 1 gives y -1, so nothing
    // moves.
    int y = (x - 1) >> 1;
    for (int i = y; i >= 0; i--) {
      char a = chars[i];
      chars[i] = chars[x - i];
      chars[x - i] = a;
    }
  }

  public String toString(){
    return new String(chars, 0, count);
  }
  
  public int hashCode(){
    int hash=0;
    for(int i=0; i<count; i++){
      // Same formula as String.hashCode, so the result equals toString().hashCode().
      hash = 31*hash + chars[i];
    }
    return hash;
  }
  
  public char[] toCharArray() {
    return CharArrays.copyOf(chars, count);
  }

}
