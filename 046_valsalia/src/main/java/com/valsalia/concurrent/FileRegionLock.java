package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A region of a file locked through the operating system.
 */
class FileRegionLock extends RegionLock{
  private FileLock lock;

  FileRegionLock(Object lockable, FileLock lock){
    super(lockable);
    this.lock = lock;
  }

  public synchronized void release() throws SQLException{
    if(lock == null){
      return;
    }
    try{
      if(lock.isValid()){
        lock.release();
      }
    }
    catch(IOException ex){
      throw SQLState.SQLException(ex.toString(), 393216);
    }
    finally{
      lock = null;
    }
  }
}
