package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A read-only store on the bytes of a stream source, read whole when the store is opened. Region
 * locks are kept in the store's own lock table.
 */
class StreamStore extends AbstractStore{
  private byte[] content;
  private int position;
  private final RegionLockTable locks = new RegionLockTable();

  StreamStore(StreamSource source, int mode, int timeout) throws SQLException{
    super(source.getFileName(), mode, timeout);
    InputStream in = source.getInputStream();
    try{
      try{
        content = in.readAllBytes();
      }
      finally{
        in.close();
      }
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
  }

  private byte[] content() throws SQLException{
    if(content == null){
      throw SQLState.SQLException("Failed to access file " + fileName +
                                  " for it has been closed.", 393216);
    }
    return content;
  }

  public void seek(long pos) throws SQLException{
    position = (int)Math.min(pos, Integer.MAX_VALUE);
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    byte[] c = content();
    if(position >= c.length){
      return -1;
    }
    int n = Math.min(len, c.length - position);
    System.arraycopy(c, position, b, off, n);
    position += n;
    return n;
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    throw SQLState.SQLException("Failed to write " + fileName + ": it is read only.", 393216);
  }

  public void setMode(int mode) throws SQLException{
    accessMode = mode;
  }

  /** Only the read-only modes. */
  public boolean isModeAllowed(int mode) throws SQLException{
    return mode > 3;
  }

  protected void close() throws SQLException{
    content = null;
    context = null;
  }

  protected void truncate(long newSize) throws SQLException{
    write(null, 0, 0);
  }

  protected long length() throws SQLException{
    return content().length;
  }

  public RegionLock lockRegion(Object lockable, long start, long len, boolean readLock,
                               int timeout) throws SQLException{
    content();
    if(locks.lock(start, timeout)){
      return new ProxyRegionLock(lockable, this, start, len, readLock);
    }
    throw SQLState.SQLException("Failed to lock the data region[" + start + "," + (start + len) +
                                "] of " + fileName, 721152);
  }

  protected void unlockRegion(long start, long len) throws SQLException{
    locks.unlock(start);
  }

  public boolean testLock(long start, long len, boolean readLock) throws SQLException{
    content();
    return locks.isLocked(start);
  }
}
