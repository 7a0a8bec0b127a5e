package com.valsalia.sql.dbf;

/**
 * Compares two keys of an MDX tag that are neither dates nor numbers, as ExprNode.compareKey
 * hands them on with the tag's code page: byte by byte, unsigned (the code page's order), a key
 * that ends first sorting first. Negative, 0 or positive.
 */
final class TypedKeyComparator {

  private TypedKeyComparator() {
  }

  static int compare(short codePage, byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
    return com.valsalia.global.ArrayUtil.compareRanges(a, aOffset, aLength, b, bOffset, bLength);
  }
}
