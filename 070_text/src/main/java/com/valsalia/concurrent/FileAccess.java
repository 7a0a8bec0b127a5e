package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Opens and creates the files that tables live in.
 */
public final class FileAccess {
  private FileAccess() {
  }

  /** Opens the file, read-write when bit 1 of accessMode is set. */
  public static RandomFile open(VirtualFile file, int accessMode, int lockType, ConnectionInfo info) throws SQLException {
    return new RandomFile(file, accessMode, lockType);
  }

  /** Makes the file hold content, or nothing when content is null. */
  public static void createFile(VirtualFile file, byte[] content, int mode, ConnectionInfo info) throws SQLException {
    RandomFile f = new RandomFile(file, 3, 0);
    try {
      f.truncate(0);
      if (content != null) {
        f.write(0, content);
      }
    } finally {
      f.close();
    }
  }

  /** A new empty file in the VM's temporary directory, deleted when the VM exits at the latest. */
  public static VirtualFile createTempFile(String prefix, ConnectionInfo info) throws SQLException {
    try {
      File temp = File.createTempFile(prefix, ".tmp");
      temp.deleteOnExit();
      return new LocalFileNode(temp);
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to create a temporary file: " + e.getMessage(), 0x58030);
    }
  }
}
