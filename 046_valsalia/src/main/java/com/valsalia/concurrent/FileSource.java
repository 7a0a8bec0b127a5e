package com.valsalia.concurrent;

import java.io.File;

/**
 * A store source on a file of the local file system.
 */
public abstract class FileSource extends StoreSource{
  public abstract File getFile();

  public String getFileName(){
    return getFile().getName();
  }
}
