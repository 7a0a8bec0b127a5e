package com.valsalia.sql.excel;

import com.valsalia.global.Constants;

/**
 * Record 225. Its body is the 16-bit value 1200 (0x04B0) in BIFF8, and empty otherwise.
 */
class PlaceholderRecord extends WritableRecord{
  protected PlaceholderRecord(){
    super(225);
  }

  /**
   * @param ctx  Information to control the writing.
   */
  protected byte[] serialize(BiffWorkbook ctx){
    return ctx.isBiff8() ? new byte[]{(byte)0xB0,(byte)0x04} : Constants.EMPTY_BYTES;
  }
}
