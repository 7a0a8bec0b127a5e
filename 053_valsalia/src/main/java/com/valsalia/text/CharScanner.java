package com.valsalia.text;

/** Searches a character array, as DbfIndexBase looks for quote characters in an expression. */
public final class CharScanner {

  private CharScanner() {
  }

  /** The first index from from on whose character is one of any, else -1. */
  public static int indexOfAny(char[] chars, int from, char[] any) {
    for (int i = Math.max(from, 0); i < chars.length; i++)
      for (char c : any)
        if (chars[i] == c) return i;
    return -1;
  }
}
