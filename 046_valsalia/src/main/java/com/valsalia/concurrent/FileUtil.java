package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File operations that the stores share.
 */
class FileUtil{
  /** Cuts or extends the file to newSize bytes. */
  static void truncate(RandomAccessFile file, long newSize) throws IOException{
    file.setLength(newSize);
  }
}
