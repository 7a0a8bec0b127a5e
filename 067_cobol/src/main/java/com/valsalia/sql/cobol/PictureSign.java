package com.valsalia.sql.cobol;

/**
 * Tells the characters that carry the sign of a signed DISPLAY item: a separate + or -, or a digit
 * with its sign punched in ({, A to I, }, J to R, or p to y).
 */
final class PictureSign {
  private PictureSign() {
  }

  static boolean isSignChar(char c, PictureElement picture) {
    return c == '+' || c == '-' || PictureElement.overpunchDigit(c) >= 0 && (c < '0' || c > '9');
  }
}
