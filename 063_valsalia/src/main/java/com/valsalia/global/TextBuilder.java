/*
 * Growable char buffer used like a simple string builder: chars[0..length) holds the text, appends
 * and inserts grow the array through ensureCapacity, and toString, hashCode and toCharArray read
 * only the used part.
 */
package com.valsalia.global;

public final class TextBuilder {
	  private char[] chars;

	  private int length;

	  public TextBuilder() {
	    this(16);
	  }

	  public TextBuilder(int initialCapacity) {
	    this.chars = new char[initialCapacity];
	  }

	  /**
	   * Starts with room for the given text plus 16 more characters.
	   */
	  public TextBuilder(String collation) {
	    this(collation.length() + 16);
	    this.append(collation);
	  }

	  public int length() {
	    return length;
	  }

	  /**
	   * Called only when the array is too small. It doubles the capacity plus two, so 16 becomes
	   * 34, falls back to Integer.MAX_VALUE if that overflows, and takes minimumCapacity when that
	   * is larger. Only the used length is copied.
	   */
	  private void ensureCapacity(int minimumCapacity) {
	    int newCapacity = (chars.length + 1) * 2;

	    if (newCapacity < 0)
	      newCapacity = Integer.MAX_VALUE;
	    else if (minimumCapacity > newCapacity)
	      newCapacity = minimumCapacity;

	    char[] newArray = new char[newCapacity];

	    System.arraycopy(chars, 0, newArray, 0, length);

	    chars = newArray;
	  }

	  public void setLength(int newLength) {
	    if (newLength < 0)
	      throw new StringIndexOutOfBoundsException(newLength);

	    if (newLength > chars.length)
	      ensureCapacity(newLength);

	    // Growing pads the new positions with '\0'; shrinking only lowers length and leaves the
	    // characters in place.
	    if (this.length < newLength) {
	      while (this.length < newLength) {
	        chars[this.length] = '\0';
	        this.length++;
	      }
	    }
	    else
	      this.length = newLength;
	  }

	  public void append(String str) {
	    // A null string is appended as the four characters null.
	    if (str == null)
	      str = String.valueOf(str);

	    int strLen = str.length();

	    int newCount = length + strLen;

	    if (newCount > chars.length)
	      ensureCapacity(newCount);

	    str.getChars(0, strLen, chars, length);

	    length = newCount;
	  }

	  public void append(char[] str) {
	    int strLen = str.length;

	    int newCount = length + strLen;

	    if (newCount > chars.length)
	      ensureCapacity(newCount);

	    System.arraycopy(str, 0, chars, length, strLen);

	    length = newCount;
	  }

	  public void append(char[] str, int offset, int len) {
	    // A zero or negative len appends nothing.
	    if (len > 0) {
	      int newCount = length + len;

	      if (newCount > chars.length)
	        ensureCapacity(newCount);

	      System.arraycopy(str, offset, chars, length, len);

	      length = newCount;
	    }
	  }

	  public void append(char ch) {
	    int newCount = length + 1;

	    if (newCount > chars.length)
	      ensureCapacity(newCount);

	    chars[length++] = ch;
	  }

	  public void insert(int offset, String str) {
	    if ((offset < 0) || (offset > length))
	      throw new StringIndexOutOfBoundsException();

	    if (str == null)
	      str = String.valueOf(str);

	    int len = str.length();
	    int newCount = length + len;

	    if (newCount > chars.length)
	      ensureCapacity(newCount);

	    // Shifts the tail right by the inserted length before copying the new characters in.
	    System.arraycopy(chars, offset, chars, offset + len, length - offset);

	    str.getChars(0, len, chars, offset);

	    length = newCount;
	  }

	  public void insert(int offset, char ch) {
	    int newCount = length + 1;

	    if (newCount > chars.length)
	      ensureCapacity(newCount);

	    System.arraycopy(chars, offset, chars, offset + 1, length - offset);

	    chars[offset] = ch;

	    length = newCount;
	  }

	  public void insertRepeated(int offset, char ch, int len) {
	    if (len > 0) {
	      int newCount = length + len;

	      if (newCount > chars.length)
	        ensureCapacity(newCount);

	      System.arraycopy(chars, offset, chars, offset + len, length - offset);

	      for (int i = 0; i < len; i++)
	        chars[offset + i] = ch;

	      length = newCount;
	    }
	  }

	  /**
	   * Keeps the array and its capacity.
	   */
	  public void clear() {
	    length = 0;
	  }

	  public void reverse() {
	    // Last index of the front half to swap; for an odd length the middle character stays put.
	    // For length 5 this is 1, which swaps 1 with 3 and 0 with 4; for length 0 or 1 it is -1
	    // and nothing moves.
	    int middle = (length - 1 - 1) >> 1;

	    for (int i = middle; i >= 0; i--) {
	      char b = chars[i];
	      chars[i] = chars[length - 1 - i];
	      chars[length - 1 - i] = b;
	    }
	  }

	  public String toString() {
	    return new String(chars, 0, length);
	  }

	  public int hashCode() {
	    return ObjectUtils.hashChars(chars, 0, length);
	  }

	  public char[] toCharArray() {
	    return ArrayUtils.truncateChars(chars, length);
	  }
	}
