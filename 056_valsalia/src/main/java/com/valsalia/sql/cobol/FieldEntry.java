package com.valsalia.sql.cobol;

import com.valsalia.global.ByteUtil;

class FieldEntry{
  int length;

  int offset;

  boolean hasFlag;

  /** The entry's sort direction, as CobolIndex reads it; the descriptor holds none, so ascending. */
  boolean descending;

  byte typeByte;

  byte scaleByte;

  boolean isSigned;

  /**
   * Reads 6 bytes at i. Only mode 8 reads the fifth byte as a type and keeps all 16 length bits.
   */
  FieldEntry( FreeSpaceManager fm, byte[] bs, int i ){

    length = ByteUtil.readInt( bs, i, 2 );

    if( fm.mode != 8 ){

      // the high bit of the length is a flag
      hasFlag = ( length & 0x8000 ) != 0;

      length &= 0x7fff;

    }

    i += 2;

    offset = ByteUtil.readInt( bs, i, 2 );

    i += 2;

    if( fm.mode == 8 ){
      typeByte = bs[i];

      isSigned = ( typeByte & 0x40 ) != 0;

    }

    ++i;

    scaleByte = bs[i];

  }

}
