package com.valsalia.concurrent;

import com.valsalia.global.NumberBytes;

/**
 * The header a table's LOB file starts with: the block size its values are laid out in and the
 * largest length the table declares for a LOB column.
 */
public final class LobStoreHeader {
  static final int SIZE = 64;
  static final int BLOCK_SIZE = 64;

  private LobStoreHeader(){
  }

  public static byte[] create(int maxLength){
    byte[] header = new byte[SIZE];
    NumberBytes.writeInt(BLOCK_SIZE, header, 0, 4);
    NumberBytes.writeInt(maxLength, header, 4, 4);
    return header;
  }

  static int blockSize(byte[] header){
    int size = NumberBytes.readInt(header, 0, 4);
    return size > 0 ? size : BLOCK_SIZE;
  }

  static int maxLength(byte[] header){
    return NumberBytes.readInt(header, 4, 4);
  }
}
