package com.valsalia.concurrent;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A file of large values. It starts with a 4-byte header; each value is appended as its 4-byte
 * length and its bytes, and its id is the position of that length. Ids fit an int, so the file
 * holds up to 2 GB.
 */
public class LobFile {
  private static final int HEADER = 4;
  private final VirtualFile entry;
  private final RandomFile file;

  public LobFile(VirtualFile entry, int accessMode, int lockType, ConnectionInfo info) throws SQLException {
    this.entry = entry;
    this.file = new RandomFile(entry, accessMode, lockType);
  }

  /** The bytes a new lob file starts with; the header holds version. */
  public static byte[] header(int version) {
    return ByteCodec.encodeInt(version);
  }

  public VirtualFile getFile() {
    return entry;
  }

  /** A new lob file beside this one, for a copy of its live values. */
  public VirtualFile createTempFile(int lockType, ConnectionInfo info) throws SQLException {
    VirtualFile temp = entry.createTempSibling("LOB", "lob");
    FileAccess.createFile(temp, header(0), lockType, info);
    return temp;
  }

  public void setAccessMode(int accessMode) throws SQLException {
    file.upgradeAccess(accessMode);
  }

  /**
   * Appends a value and returns its id. The type and the two trailing arguments (whether to
   * reuse space, and the lock wait) don't change how it is stored.
   */
  public synchronized int store(int type, byte[] value, int off, int len, boolean reuse, int lockWait) throws SQLException {
    long pos = Math.max(file.length(), HEADER);
    if (pos + 4 + len > Integer.MAX_VALUE) {
      throw SQLState.SQLException("Lob file " + entry + " is full.", 0x54000);
    }
    file.write(pos, ByteCodec.encodeInt(len));
    file.write(pos + 4, value, off, len);
    return (int) pos;
  }

  public synchronized byte[] load(int id) throws SQLException {
    byte[] length = new byte[4];
    if (id < HEADER || file.readAt(id, length) != 4) {
      throw SQLState.SQLException("Lob file " + entry + " has no value at " + id + ".", 786692);
    }
    byte[] value = new byte[ByteCodec.getInt(length, 0, 4)];
    if (file.readAt(id + 4, value) != value.length) {
      throw SQLState.SQLException("Lob file " + entry + " ends inside the value at " + id + ".", 786692);
    }
    return value;
  }

  /** Drops every value, keeping the header. */
  public synchronized void clear() throws SQLException {
    file.truncate(HEADER);
  }

  public void close() throws SQLException {
    file.close();
  }
}
