package com.valsalia.sql.excel;

class PasswordRecord
    extends ShortRecord {
  protected PasswordRecord(int type, com.valsalia.global.ByteArrayBuffer bodyBuff) {
    super(type, bodyBuff);
  }

  /**
   * Record 0x13 holds only the 16-bit hash; a null password hashes to 0.
   */
  protected PasswordRecord(String psw, String unicode) {
    super(0x13, computePasswordHash(psw, unicode));
  }

  /**
   * Generates password hash
   * @param password String
   * @return short
   */
  private static short computePasswordHash(String password, String unicode) {
    short hash = 0;
    if (password != null) {
      byte[] bs = com.valsalia.global.CharsetCodec.encode(password, unicode);
      for (int i = 0; i < bs.length; i++) {
        // Each byte, taken as unsigned, is rotated within 15 bits by its 1-based position, e.g.
        // 0x41 at position 1 becomes 0x82.
        hash ^= rotateLeft15(bs[i] & 0xFF, i + 1);
      }
      hash ^= bs.length;
      hash ^= 0xce4b;
    }
    return hash;
  }

  private static int rotateLeft15(int bits, int shift) {
    bits &= 0x7FFF;
    for (; shift > 0; shift--) {
      if ( (bits & 0x4000) != 0) {
        bits <<= 1;
        bits &= 0x7FFF;
        bits += 1;
      }
      else {
        bits <<= 1;
        bits &= 0x7FFF;
      }
    }
    return bits;
  }
}
