/*
 * Reads and writes an in-memory MemoryFile through its own position field. Region locks are kept
 * in a RegionLockTable owned by this access. Closing clears the delegate and the table, and each
 * lock method first checks under the monitor that the delegate is still set.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class LockedFileAccess extends BaseFileAccess
{
  private MemoryFile delegate = null;
  private long position =0;
  
  private RegionLockTable regionLocks = null;
  
  public LockedFileAccess(String id, MemoryFile file, int mode, int defaultTimeout) throws SQLException
    { super(id, mode, defaultTimeout);
      delegate = file;
      regionLocks = new RegionLockTable();
    }

  @Override
  protected void closeInternal() throws SQLException { attachment=null; regionLocks=null; delegate=null; }
    
  @Override
  public void setMode(int mode) throws SQLException { if(openMode==mode) return; beginOp(); openMode=mode; endOp(); }

  @Override
  public void seekTo(long offset) throws SQLException { position = offset; }
  @Override
  public int readBytes(byte[] b, int offset, int len) throws SQLException { int r = delegate.read(position, b, offset, len); if(r > 0) position += r; return r; }
  @Override
  public void writeBytes(byte[] b, int offset, int len) throws SQLException { delegate.write(position, b, offset, len); position += len; }
  
  @Override
  protected void truncate(long len) throws SQLException 
    { delegate.setLength(len); }  
  @Override
  protected long length() throws SQLException { return delegate.length(); }

  @Override
  public RegionLock lockRegion(Object id, long offset, long len, boolean asynch, int timeout) throws SQLException 
  { 
    synchronized(monitor) 
    { if(delegate == null)
        throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 
                                     393216);
    }

    // The closed check runs before the lock attempt and outside the monitor, so a close in between
    // shows up as a NullPointerException, which is caught below.
    try {
      // The table is keyed by offset alone; len goes only into the error message and the
      // MemoryRegionLock.
      if(!regionLocks.tryLock(offset, timeout))
        throw SQLState.SQLException("Failed to lock the data region[" + offset + "," + (offset+len) + "] of " + fileName, 721152);
      else
        return new MemoryRegionLock(id, this, offset, len, asynch);
    }catch(NullPointerException e)
    {
      throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 
                                   393216);
    }
  }

  @Override
  protected void unlockRegion(long offset, long len) throws SQLException 
  {
    synchronized(monitor) 
    { if(delegate == null) 
        throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 
                                     393216);
      regionLocks.unlock(offset); 
    }
  }
  
  @Override
  public boolean testRegionLock(long offset, long len, boolean exclusive) throws SQLException 
  { 
    synchronized(monitor) 
    { if(delegate == null) 
        throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 
                                     393216);
      // Answers by offset alone; len and exclusive are not consulted.
      return regionLocks.isLocked(offset); 
    }
  }

}
