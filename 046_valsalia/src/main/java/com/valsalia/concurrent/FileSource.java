package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A store source on a file of the local file system.
 */
public abstract class FileSource extends StoreSource{
  public abstract File getFile();

  public String getFileName(){
    return getFile().getName();
  }

  public String getPath(){
    return getFile().getPath();
  }

  public long length(){
    return getFile().length();
  }

  /** The file opened for random access in mode ("r", "rw", ...). */
  public RandomAccessFile openRandomAccess(String mode) throws IOException{
    return new RandomAccessFile(getFile(), mode);
  }
}
