/*
 * Holds byte constants and sorts an unsigned byte into one of four bands using fixed thresholds.
 */
package com.valsalia.sql.excel;

class ColorBands {
  protected static final byte ZERO = 0x0;
  protected static final byte MINUS_ONE = (byte) 0xFF;
  protected static final byte NINETY = 90;
  protected static final byte MINUS_SEVENTY_SIX = (byte) 0xB4;
  protected static final byte MINUS_ONE_ALT = (byte) 0xFF;

  /**
   * Reads the byte as unsigned, so 0xB4 is 180, which falls in 135 to 224 and returns 3; values of
   * 225 and up return 1.
   */
  protected static final byte classify(byte b) {
    int d = (b & 0xFF);
    if (d < 45) {
      return 0;
    }
    else if (d < 135) {
      return 2;
    }
    else if (d < 225) {
      return 3;
    }
    else {
      return 1;
    }
  }
}
