package com.valsalia.concurrent;

import java.io.File;

/**
 * A table file kept in memory rather than on disk, which CREATE TABLE reuses as it reuses an
 * existing file. The text driver opens its databases on folders, so it makes none.
 */
public class MemoryFile extends FileNode{
  public MemoryFile(File file){
    super(file);
  }
}
