/*
 * Wraps a scratch file, created through DiskFile.newTempFile in the given directory, with a
 * read-write RandomAccessFile for positioned reads and writes. writeAt and readAt seek to an
 * absolute byte offset before each transfer, so BlockBuffer can address spilled blocks by position
 * without tracking the file pointer. I/O failures become SQLException. A failure to open the file
 * or to change its length first closes the handle and deletes the file. close can run more than
 * once because it clears each field after use, and finalize calls it as a last resort.
 */
package com.valsalia.archive;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class TempFile {
  private File file;
  private RandomAccessFile access = null;

  protected static final void setFileLength(RandomAccessFile raf,
                                            long newLength) throws IOException {
    raf.setLength(newLength);
  }

  protected TempFile(File parent) throws SQLException {
    file = DiskFile.newTempFile("ACME", "TMP", parent, true);
    try {
      access = new RandomAccessFile(file, "rw");
    }
    catch (IOException e) {
      close();
      throw SQLState.SQLException(e.toString(), 0x60000);
    }
  }

  protected void finalize() {
    close();
  }

  protected void close() {
    if (access != null) {
      try {
        access.close();
      }
      catch (IOException ex) {
      }
      finally {
        // Cleared in finally so a failed close is not retried on the same handle.
        access = null;
      }
    }
    if (file != null) {
      file.delete();
      file = null;
    }
  }

  protected void writeAt(long start, byte[] data, int offset, int size) throws
      SQLException {
    try {
      access.seek(start);
      access.write(data, offset, size);
    }
    catch (IOException ex) {
      throw SQLState.SQLException(
          new StringBuffer().
          append("Failed to write data into temporary file ").
          append(access).toString(), ex, 0x60000);
    }
  }

  protected int readAt(long start, byte[] data, int offset, int size) throws
      SQLException {
    try {
      access.seek(start);
      // Returns the RandomAccessFile.read count: fewer than size bytes near the end of the file,
      // and -1 when start is at or past the end.
      return access.read(data, offset, size);
    }
    catch (IOException ex) {
      throw SQLState.SQLException(
          new StringBuffer().
          append("Failed to read data from temporary file ").
          append(access).toString(), 0x60000);
    }
  }

  protected long length() throws SQLException {
    try {
      return access.length();
    }
    catch (IOException ex) {
      throw SQLState.SQLException(
          new StringBuffer().
          append("Failed to return the length of temporary file ").
          append(access).toString(), 0x60000);
    }
  }

  protected void truncate(long length) throws SQLException {
    try {
      setFileLength(access, length);
    }
    catch (IOException ex) {
      close();
      throw SQLState.SQLException(ex.toString(), 0x60000);
    }
  }
}
