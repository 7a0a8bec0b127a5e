package com.valsalia.sql.cobol;

/**
 * The character of one byte of a record in its charset.
 */
final class CharDecoder {
  private CharDecoder() {
  }

  static char decode(byte b, String charset) {
    return "EBCDIC".equals(charset) ? CobolSyntax.EBCDIC_TO_ASCII[b & 0xFF] : (char) (b & 0xFF);
  }
}
