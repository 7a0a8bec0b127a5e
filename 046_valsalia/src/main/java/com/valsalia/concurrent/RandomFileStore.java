package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * The store StoreFactory opens on a file for the VMs whose NIO is not used (before 1.5, or 1.4
 * with Samba shares): the RandomAccessFile store.
 */
public class RandomFileStore extends FileStore{
  public RandomFileStore(File f, int mode, int timeout) throws SQLException{
    super(f, mode, timeout);
  }
}
