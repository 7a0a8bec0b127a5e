package com.valsalia.concurrent;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

/**
 * A file read and written at positions. seek, readBytes and writeBytes work at a file pointer and
 * are what a wrapper (SharedDataFile) overrides; the positional calls run through them while
 * holding the file's lock, so they see what a wrapper makes of the file.
 */
public class RandomFile {
  protected final VirtualFile file;
  private RandomAccessFile raf;
  private int accessMode;
  /** Whether raf itself was opened read-write, whatever accessMode asks for now. */
  private boolean openForWriting;
  private long pointer;

  /** Opens the file, read-write when bit 1 of accessMode is set and read-only otherwise. */
  public RandomFile(VirtualFile file, int accessMode, int lockType) throws SQLException {
    this.file = file;
    this.accessMode = accessMode;
    try {
      openForWriting = writable(accessMode);
      raf = file.openFile(openForWriting ? "rw" : "r");
    } catch (IOException e) {
      throw SQLState.SQLException("Failed to open " + file + ": " + e.getMessage(), 0x60000);
    }
  }

  /** For a wrapper, which keeps no file of its own. */
  protected RandomFile(VirtualFile file) {
    this.file = file;
  }

  private static boolean writable(int accessMode) {
    return (accessMode & 1) != 0;
  }

  private RandomAccessFile raf() throws SQLException {
    if (raf == null) {
      throw SQLState.SQLException("Failed to access file " + file + " for it has been closed.", 393216);
    }
    return raf;
  }

  private SQLException ioError(IOException e) {
    return SQLState.SQLException("I/O error on " + file + ": " + e.getMessage(), 0x60000);
  }

  public VirtualFile getFile() {
    return file;
  }

  public void seek(long position) throws SQLException {
    pointer = position;
  }

  /** Reads up to len bytes at the file pointer and moves it past them; -1 at the end of file. */
  public int readBytes(byte[] b, int off, int len) throws SQLException {
    try {
      RandomAccessFile f = raf();
      f.seek(pointer);
      int total = 0;
      while (total < len) {
        int n = f.read(b, off + total, len - total);
        if (n < 0) {
          break;
        }
        total += n;
      }
      if (total == 0 && len > 0) {
        return -1;
      }
      pointer += total;
      return total;
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  public void writeBytes(byte[] b, int off, int len) throws SQLException {
    try {
      RandomAccessFile f = raf();
      f.seek(pointer);
      f.write(b, off, len);
      pointer += len;
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  public long length() throws SQLException {
    try {
      return raf().length();
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  /** Called around each positional call; a wrapper may guard its state here. */
  protected void acquireLock() throws SQLException {
  }

  protected void releaseLock() {
  }

  /** Reads at pos; returns the bytes read, fewer at the end of file and 0 past it. */
  public synchronized int read(long pos, byte[] b, int off, int len) throws SQLException {
    acquireLock();
    try {
      seek(pos);
      int n = readBytes(b, off, len);
      return n < 0 ? 0 : n;
    } finally {
      releaseLock();
    }
  }

  public int readAt(long pos, byte[] b) throws SQLException {
    return read(pos, b, 0, b.length);
  }

  public synchronized void write(long pos, byte[] b, int off, int len) throws SQLException {
    acquireLock();
    try {
      seek(pos);
      writeBytes(b, off, len);
    } finally {
      releaseLock();
    }
  }

  public void write(long pos, byte[] b) throws SQLException {
    write(pos, b, 0, b.length);
  }

  /** Writes b at pos and returns the position after it. */
  public long writeBytes(long pos, byte[] b) throws SQLException {
    write(pos, b, 0, b.length);
    return pos + b.length;
  }

  /** Copies the stream to the file from pos on; the stream is left open. */
  public void writeStream(long pos, InputStream in) throws SQLException {
    byte[] buffer = new byte[8192];
    try {
      int n;
      while ((n = in.read(buffer)) > 0) {
        write(pos, buffer, 0, n);
        pos += n;
      }
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  /**
   * Appends the line that starts at pos, without its line end, to line and returns the bytes it
   * takes with its line end: LF, CR or CR LF. Returns 0 at the end of file. scratch is the read
   * buffer.
   */
  public synchronized int readLineAt(long pos, ByteArrayBuffer line, byte[] scratch) throws SQLException {
    int consumed = 0;
    while (true) {
      int n = read(pos + consumed, scratch, 0, scratch.length);
      if (n <= 0) {
        return consumed;
      }
      for (int i = 0; i < n; i++) {
        byte b = scratch[i];
        if (b == '\n') {
          return consumed + i + 1;
        }
        if (b == '\r') {
          int end = consumed + i + 1;
          byte[] next = new byte[1];
          if (read(pos + end, next, 0, 1) == 1 && next[0] == '\n') {
            end++;
          }
          return end;
        }
        line.append(b);
      }
      consumed += n;
    }
  }

  /** Cuts the file to length; a wrapper that indexes the file restarts from there. */
  public void truncate(long length) throws SQLException {
    seekReset(length);
  }

  protected void seekReset(long length) throws SQLException {
    try {
      raf().setLength(length);
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  /** Reopens a file opened read-only read-write when accessMode asks for it; false if that fails. */
  public synchronized boolean upgradeAccess(int accessMode) throws SQLException {
    if (writable(accessMode) && !openForWriting) {
      try {
        RandomAccessFile upgraded = file.openFile("rw");
        raf().close();
        raf = upgraded;
        openForWriting = true;
      } catch (IOException e) {
        return false;
      }
    }
    this.accessMode = accessMode;
    return true;
  }

  /**
   * Locks len bytes from offset, shared or exclusive, waiting up to timeout milliseconds. A range
   * that this VM already holds counts as taken. A read-only file only takes shared locks.
   */
  public RecordLock lock(Object owner, long offset, long len, boolean shared, int timeout) throws SQLException {
    long until = System.currentTimeMillis() + Math.max(timeout, 0);
    while (true) {
      FileLock lock = tryLock(offset, len, shared);
      if (lock != null) {
        return new RecordLock(lock);
      }
      if (System.currentTimeMillis() >= until) {
        throw SQLState.SQLException("Failed to lock " + file + " from " + offset + " for " + len
            + " bytes within " + timeout + " msecs.", 721152);
      }
      try {
        Thread.sleep(10L);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw SQLState.SQLException("Interrupted while locking " + file, 721152);
      }
    }
  }

  public boolean isLocked(long offset, long len, boolean shared) throws SQLException {
    FileLock lock = tryLock(offset, len, shared);
    if (lock == null) {
      return true;
    }
    try {
      lock.release();
    } catch (IOException e) {
      throw ioError(e);
    }
    return false;
  }

  private FileLock tryLock(long offset, long len, boolean shared) throws SQLException {
    try {
      return raf().getChannel().tryLock(offset, len, shared || !openForWriting);
    } catch (OverlappingFileLockException e) {
      return null;
    } catch (IOException e) {
      throw ioError(e);
    }
  }

  public final void close() throws SQLException {
    closeResources();
  }

  protected void closeResources() throws SQLException {
    if (raf != null) {
      try {
        raf.close();
      } catch (IOException e) {
        throw ioError(e);
      } finally {
        raf = null;
      }
    }
  }

  @Override
  public String toString() {
    return String.valueOf(file);
  }
}
