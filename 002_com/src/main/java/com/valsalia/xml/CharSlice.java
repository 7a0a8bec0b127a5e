package com.valsalia.xml;

/**
A section of a character array.
*/
public final class CharSlice
    implements Declaration {
  private char[] chars;
  private int offset;
  private int end;
  private int position;

  public CharSlice(char[] chars) {
    this(chars, 0, chars.length);
  }

  /**
   * offset and length are not checked against chars. end is an absolute index, while position
   * counts from offset.
   */
  public CharSlice(char[] chars, int offset, int length) {
    this.chars = chars;
    this.offset = offset;
    this.end = offset + length;
  }

  protected CharSlice slice(int off, int len) {
    return new CharSlice(chars, offset + off, len);
  }

  /**
  @param buf a destination
  @param off an index of buf where to copy
  @param maxCount max count of chars which are copied to buf
  @return count of chars copied, -1 if no chars remain
  */
  public int decode(char[] buf, int off, int maxCount) throws XmlException {
    if (position >= end - offset) {
      return -1;
    }
    // Example: length 10, position 8, maxCount 5 copies 2 chars and returns 2; the next call
    // returns -1.
    if (position + maxCount > end - offset) {
      maxCount = end - offset - position;
    }
    System.arraycopy(chars, offset + position, buf, off, maxCount);
    position += maxCount;
    return maxCount;
  }

  /**
   * Moves position back by at most charCount and returns how far it actually moved.
   */
  public int charWidth(int charCount) {
    if (position < charCount) {
      charCount = position;
    }
    position -= charCount;
    return charCount;
  }
}
