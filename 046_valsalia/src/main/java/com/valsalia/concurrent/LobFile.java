package com.valsalia.concurrent;

import com.valsalia.global.NumberBytes;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The file in which a table keeps its long values (LOBs) that don't fit in a row: after the
 * LobStoreHeader, each value is appended at a block boundary as its JDBC type, its length and its
 * bytes, and the row keeps the value's number, its first block.
 */
public class LobFile{
  private final FileNode file;
  private AccessBase store;
  private final int blockSize;
  private final int maxLength;

  public LobFile(FileNode file, int accessMode, int lockType, OpenContext context) throws SQLException{
    this.file = file;
    store = StoreFactory.open(file, modeFor(accessMode), lockType, context);
    byte[] header = new byte[LobStoreHeader.SIZE];
    if(store.size() < LobStoreHeader.SIZE){
      // a new or emptied file gets its header
      header = LobStoreHeader.create(0);
      store.readFully(0, header);
    }
    else{
      store.readAtRange(0, header, 0, header.length);
    }
    blockSize = LobStoreHeader.blockSize(header);
    maxLength = LobStoreHeader.maxLength(header);
  }

  /** The store mode a table's LOB file is opened in for the table's access mode: the same. */
  public static int modeFor(int accessMode){
    return accessMode;
  }

  public FileNode getFile(){
    return file;
  }

  /**
   * Appends len bytes of b as a value of sqlType and returns its number. The flag, false from
   * every caller, and the timeout are not needed to append under this object's lock.
   */
  public synchronized int store(int sqlType, byte[] b, int off, int len, boolean flag, int timeout)
      throws SQLException{
    long size = store.size();
    long pos = (size + blockSize - 1) / blockSize * blockSize;
    byte[] record = new byte[8 + len];
    NumberBytes.writeInt(sqlType, record, 0, 4);
    NumberBytes.writeInt(len, record, 4, 4);
    System.arraycopy(b, off, record, 8, len);
    store.writeAt(pos, record, 0, record.length);
    return (int)(pos / blockSize);
  }

  public int store(int sqlType, byte[] lob, int timeout) throws SQLException{
    return store(sqlType, lob, 0, lob.length, false, timeout);
  }

  /** The bytes of value number recno. */
  public synchronized byte[] read(int recno) throws SQLException{
    long pos = (long)recno * blockSize;
    byte[] head = new byte[8];
    if(recno <= 0 || store.readAtRange(pos, head, 0, 8) != 8){
      throw SQLState.SQLException("LOB " + recno + " of " + file + " doesn't exist.", 786693);
    }
    byte[] value = new byte[NumberBytes.readInt(head, 4, 4)];
    if(value.length > 0 && store.readAtRange(pos + 8, value, 0, value.length) != value.length){
      throw SQLState.SQLException("LOB " + recno + " of " + file + " is cut short.", 786693);
    }
    return value;
  }

  /** Drops every value; the header stays. */
  public synchronized void clear() throws SQLException{
    store.truncateAt(LobStoreHeader.SIZE);
  }

  public void setAccessMode(int mode) throws SQLException{
    store.setMode(modeFor(mode));
  }

  /** A new, empty LOB file beside this one with the same header, for a table being packed. */
  public FileNode createTempFile(int lockType, OpenContext context) throws SQLException{
    FileNode f = file.createTemp("TMPL", "LOB");
    StoreFactory.initializeStore(f, LobStoreHeader.create(maxLength), lockType, context);
    return f;
  }

  public synchronized void close() throws SQLException{
    if(store != null){
      AccessBase s = store;
      store = null;
      s.release();
    }
  }
}
