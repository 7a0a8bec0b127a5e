package com.valsalia.concurrent;

import java.io.File;

/**
 * The file of one kind kept beside a table file (its row index, "CSVINDEX", "CSI" or "VLI"), as
 * FileNode.find gives it.
 */
public class IndexEntry extends FileNode{
  public IndexEntry(File file){
    super(file);
  }
}
