package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/** Buffered file block used by DataTable to spill sorted record runs to disk. */
class FileBlock {

  /** Temporary file on disk that stores flushed blocks. */
  private File fileName;

  /** Low-level temp file accessor used to read and write spilled blocks. */
  private TempFileStore disk = null;

  /** Memory buffer that holds the active in-memory block. */
  private byte[] shared;

  /** Start offset of the active block inside the shared buffer. */
  private int shared_offset;

  /** Length of the shared in-memory block. */
  private int shared_length;

  /** Whether the in-memory block contains changes not yet flushed. */
  private boolean hasData = false;

  /** File position of the first byte currently represented in memory. */
  private long fileStart = -1;

  /** File position of the last byte currently represented in memory. */
  private long fileEnd = -1;

  /** Creates a block view over a temporary file and a shared buffer segment. */
  FileBlock(File file, byte[] buffer, int offset, int length) {
    fileName = file;
    shared = buffer;
    shared_offset = offset;
    shared_length = length;
  }

  /** Closes the underlying disk accessor and releases buffer references. */
  protected void close() {
    if (disk != null) {
      disk.closeAndDelete();
      disk = null;
    }
    fileName = null;
    shared = null;
  }

  protected void finalize() {
    close();
  }

  /** Flushes the active in-memory block to disk when it contains dirty data. */
  protected void flush() throws SQLException {
    if (hasData) {
      if (disk == null) {
        disk = new TempFileStore(fileName);
      }
      disk.writeAt(fileStart, shared, shared_offset,
          (int) (fileEnd - fileStart) + 1);
      hasData = false;
    }
  }

  /** Returns the total logical byte length covered by the spilled file and active block. */
  protected long length() throws SQLException {
    long len = 0;
    if (disk != null)
      len = disk.getLength();

    // Unflushed bytes past the end of the file still count toward the length.
    if (hasData && fileEnd + 1 > len) {
      len = fileEnd + 1;
    }
    return len;
  }

  /** Loads the block that contains the requested file position into the shared buffer. */
  protected void loadBlock(long pos) throws SQLException {
    // The block buffer is about to be overwritten, so dirty data goes to disk first.
    if (hasData) {
      flush();
    }
    if (pos < fileStart || pos > fileEnd) {
      // Blocks start at multiples of the buffer length, e.g. 32 for position 40 with 32-byte
      // blocks. A read near the end of the file may be short, so fileEnd marks the bytes actually
      // loaded.
      pos = pos / shared_length * shared_length;
      int n2 = disk.readAt(pos, shared, shared_offset, shared_length);
      fileStart = pos;
      fileEnd = pos + n2 - 1;
    }
  }

  /** Reads bytes starting at the given file position, spanning blocks when needed. */
  protected int readAt(long position, byte[] buffer, int offset, int length)
      throws SQLException {
    // Before anything has reached disk, only the buffered range can be read; other positions
    // return -1.
    if (disk == null) {
      if (position < fileStart || position > fileEnd)
        return -1;
    } else {
      flush();
      if (position < fileStart || position > fileEnd) {
        long blockStart = position / shared_length * shared_length;
        int n2 = disk.readAt(blockStart, shared, shared_offset, shared_length);
        fileStart = blockStart;
        fileEnd = blockStart + n2 - 1;
        if (position < fileStart || position > fileEnd) {
          return -1;
        }
      }
    }
    // A request past the buffered block copies what is there and reads the rest from the next
    // block. If that read fails, the partial count is returned.
    int available = (int) (fileEnd - position) + 1;

    if (available >= length) {
      System.arraycopy(shared, shared_offset + (int) (position - fileStart),
          buffer, offset, length);
      return length;
    } else {
      System.arraycopy(shared, shared_offset + (int) (position - fileStart),
          buffer, offset, available);
      int n3 = readAt(fileEnd + 1,
          buffer, offset + available, length - available);
      if (n3 > 0) {
        available += n3;
      }
      return available;
    }

  }

  /** Replaces the shared in-memory buffer used by this block view. */
  protected void setBuffer(byte[] buffer, int offset, int length)
      throws SQLException {
    flush();
    // The new buffer holds none of the old range, so the cached positions are cleared.
    fileEnd = fileStart = -1;
    shared = buffer;
    shared_offset = offset;
    shared_length = length;
  }

  /** Writes data at the given file position into the active block, flushing if needed. */
  protected void writeAt(long position, byte[] buffer, int offset, int length)
      throws SQLException {
    if (hasData) {
      // A write that starts inside or right after the dirty range and still fits the buffer is
      // merged in place. Otherwise the dirty block is flushed and a new one begins at position.
      if (position >= fileStart && position <= fileEnd + 1
          && shared_length >= (int) (position - fileStart) + length) {
        System.arraycopy(buffer, offset, shared,
            shared_offset + (int) (position - fileStart), length);
        if (position + length - 1 > fileEnd) {
          fileEnd = position + length - 1;
        }
        return;
      }

      flush();
    }
    if (length <= shared_length) {
      System.arraycopy(buffer, offset, shared,
          shared_offset, length);
      hasData = true;
      fileStart = position;
      fileEnd = fileStart + length - 1;
    } else {
      // Writes larger than the buffer go straight to disk, and a cached range whose start or end
      // they cover is dropped.
      if (disk == null) {
        disk = new TempFileStore(fileName);
      }
      disk.writeAt(position, buffer, offset, length);
      if ((fileStart >= position && fileStart < position + length)
          || (fileEnd >= position && fileEnd < position + length)) {
        fileStart = fileEnd = -1;
      }
    }
  }

  /** Appends data to the end of the logical file stream represented by this block. */
  protected void append(byte[] data, int offset, int length)
      throws SQLException {
    // Appends at the current logical length, which covers chunks written straight to disk. A
    // fresh block has length 0, so the first append writes at 0.
    writeAt(length(), data, offset, length);
  }

}
