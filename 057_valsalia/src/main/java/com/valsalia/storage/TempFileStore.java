/*
 * Wraps a temporary file created in a given directory and opened for reading and writing at
 * absolute offsets. cleanup closes and deletes the file and clears both fields, so repeated calls
 * do nothing more. It runs when construction fails, when truncate fails and on finalization.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class TempFileStore {
  private File file;
  private RandomAccessFile accessFile = null;


  protected TempFileStore(File directory) throws SQLException {
    this.file = CompressibleSpec.createTempFile("HXTT", "TMP", directory, true);
    try {
      this.accessFile = new RandomAccessFile(this.file, "rw");
    } catch (IOException e) {
      cleanup();
      throw SQLState.SQLException(e.toString(), 393216);
    }
  }

  protected void finalize() {
    cleanup();
  }

  protected void cleanup() {
    if (this.accessFile != null) {
      try {
        this.accessFile.close();
      }
      catch (IOException iOException) {}
      finally {
        this.accessFile = null;
      }
    }

    if (this.file != null) {
      this.file.delete();
      this.file = null;
    }
  }

  protected void write(long offset, byte[] data, int start, int length) throws SQLException {
    try {
      this.accessFile.seek(offset);
      this.accessFile.write(data, start, length);
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to write data into temporary file " + this.accessFile, e, 393216);
    }
  }

  protected int read(long offset, byte[] data, int start, int length) throws SQLException {
    try {
      this.accessFile.seek(offset);
      // Returns RandomAccessFile's count, which can be below length, or -1 at end of file.
      return this.accessFile.read(data, start, length);
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to read data from temporary file " + this.accessFile, 393216);
    }
  }

  protected long length() throws SQLException {
    try {
      return this.accessFile.length();
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to return the length of temporary file " + this.accessFile, 393216);
    }
  }

  protected void truncate(long size) throws SQLException {
    try {
      setFileLength(this.accessFile, size);
    } catch (IOException e) {
      // A failed truncate cleans up the store, leaving no open file for later calls.
      cleanup();
      throw SQLState.SQLException(e.toString(), 393216);
    } 
  }

  /**
   * Also used by MappedFileAccess to resize its own file.
   */
  protected static final void setFileLength(RandomAccessFile raf, long size) throws IOException {
    raf.setLength(size);
  }
}
