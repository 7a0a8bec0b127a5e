/*
 * Serves a fixed window [start, end) of a shared CharsetDecodingReader: decode reads forward from
 * position and charWidth steps position back.
 */
package com.valsalia.xml;

/**
  * Reads a range of characters of an underlying source as a reader.
  */
class CharReader implements Declaration {
  CharsetDecodingReader source;
  /**
    * Current position
    */
  long position;

  /**
    * Start position of the range
    */
  long start;

  /**
    * 1 + end position of the range
    */
  long end;

  /**
   * With offset 100 and len 20 the window is 100 to 120.
   */
  protected CharReader (CharsetDecodingReader source, long offset, int len) {
    this.source = source;
    this.start = offset;
    this.position = start;
    this.end = start + len;
  }

  /**
   * The offset is relative to the parent's start: parent start 100, offset 5 and len 10 give 105
   * to 115.
   */
  protected CharReader (CharReader source, long offset, int len) {
    this.source = source.source;
    this.position = source.start + offset;
    this.start = position;
    this.end = start + len;
  }

  /**
   * Returns -1 at end; a request for 10 with 3 left reads only 3. Only a positive count from
   * readAt advances position.
   */
  public int decode (char[] charBuffer, int charOffset, int charLength) throws XmlException {
    if (end == position) {
      return -1;
    }
    if (charLength > end - position) {
      charLength = (int)(end - position);
    }
    int byteLen;
    byteLen = source.readAt (position, charBuffer, charOffset, charLength);
    if (byteLen > 0) {
      position += byteLen;
    }
    return byteLen;
  }

  /**
   * Steps back at most to start: with 4 read and a request for 6 it moves back 4 and returns 4.
   */
  public int charWidth (int charLength) {
    if (position - start < charLength) {
      charLength = (int)(position - start);
    }
    position -= charLength;
    return charLength;
  }

}
