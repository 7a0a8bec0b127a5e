package com.valsalia.sql.cobol;

import java.nio.charset.Charset;

/**
 * Names of the USAGE codes, and the EBCDIC (code page 037) translation of single bytes.
 */
final class CobolSyntax {
  private CobolSyntax() {
  }

  /** USAGE clause of each usage code, as a description writes it. */
  static final String[] USAGE_NAMES = {
    "", "BINARY", "COMP", "COMP-1", "COMP-2", "COMP-3", "COMP-4", "COMP-5", "COMP-6", "FLOAT-SHORT",
    "FLOAT-LONG", "DISPLAY", "NATIONAL", "DISPLAY-1", "INDEX", "PACKED-DECIMAL", "POINTER", "COMP-X",
    "FUNCTION-POINTER", "PROCEDURE-POINTER", "OBJECT REFERENCE", "COMP-N", "COMP", "COMP-6" };

  static final byte[] ASCII_TO_EBCDIC = new byte[256];
  static final char[] EBCDIC_TO_ASCII = new char[256];

  static {
    Charset ebcdic = Charset.forName("IBM037");
    for (int i = 0; i < 256; i++) {
      ASCII_TO_EBCDIC[i] = String.valueOf((char) i).getBytes(ebcdic)[0];
      EBCDIC_TO_ASCII[i] = new String(new byte[] { (byte) i }, ebcdic).charAt(0);
    }
  }
}
