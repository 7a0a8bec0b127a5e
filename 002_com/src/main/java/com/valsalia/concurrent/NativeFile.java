/*
 * Reads and writes storage through a native JNIFile handle, turning each IOException into an
 * SQLException with toSQLException. The mutex guards closing and replacing the handle, as well as
 * the region-lock calls. changeMode reopens the handle between lockAccess and unlockAccess.
 * Byte-range locks are taken through the handle: lockRegion returns a RangeLock when the native
 * lock succeeds, and isRegionLocked probes with tryLock.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

/**
 * Storage file accessed through a JNIFile.
 */

public class NativeFile
    extends OpenFile {

    private File file=null;

    private JNIFile jniFile = null;
    
    private static String modeToString(int mode){
        switch(mode) {
        case 0:
        case 2:
            return "w";
        case 1:
        case 3:
            return "rw";
        default:
            return "r";
        }
        
    }
  /**
   * Opens the native handle at once, so an open failure surfaces here as an SQLException.
   */
  public NativeFile(String name,File file, int mode, int lockMode) throws SQLException {
    super(name,mode,lockMode);
    this.file=file;
    try {
      jniFile=new JNIFile(file,mode);      
    }catch(java.io.IOException e){
      throw toSQLException(e);
    }
  }

  /**
   * The handle is set to null even if close throws, and file and accessGate are cleared in every
   * case.
   */
  protected void closeStorage() throws SQLException {
    try {
      synchronized(mutex){
        if(jniFile!=null)
          try { jniFile.close();
          }finally{
            jniFile=null;
          }
      }
    }catch(java.io.IOException e){
      throw toSQLException(e);
    }
    finally {
      this.file=null;
      this.accessGate = null;
    }
  }

  /**
   * Does nothing when the mode is unchanged. mode is updated only after the reopen succeeds; if
   * the reopen throws, jniFile stays null and mode keeps its old value.
   */
  public void changeMode(int newMode) throws SQLException {
    if (mode == newMode) {
      return;
    }
    lockAccess();
    try {
      synchronized(mutex){
        jniFile.close();
        jniFile=null;
        jniFile = new JNIFile(file, newMode);
      }
      mode = newMode;
    }catch(java.io.IOException e){
      throw toSQLException(e);
    }finally{
      unlockAccess();
    }
  }

  /**
   * seek, readRaw and writeRaw call the handle without taking mutex.
   */
  public void seek(long position) throws SQLException {
      try {     
          jniFile.seek(position);
      }catch(java.io.IOException e){
        throw toSQLException(e);
      }
  }

  public int readRaw(byte[] data, int off, int length) throws SQLException {
    try {
      return jniFile.read(data,off,length);
    }catch(java.io.IOException e){
      throw toSQLException(e);
    }
  }

  public void writeRaw(byte[] data, int off, int length) throws SQLException {
    try {
      jniFile.write(data,off,length);
    }catch(java.io.IOException e){
      throw toSQLException(e);
    }
  }

  protected void truncate(long length) throws SQLException {
    try {jniFile.setLength(length);}catch(java.io.IOException e){
        throw toSQLException(e);
    }
  }

  protected long fileLength() throws SQLException {
    try{
        return jniFile.length();
    }catch(java.io.IOException e){
        throw toSQLException(e);
    }
  }

  /**
   * The closed check runs under mutex, but the lock call runs outside it, so a handle closed in
   * between shows up as a NullPointerException. That case is reported with the same closed-file
   * code 393216, and a refused lock raises code 721152.
   */
  public ResourceHandle lockRegion(Object owner, long from, long length,
                                boolean exclusive, int lockMode) throws
      SQLException {
      try {
          synchronized(mutex){
            if(jniFile==null)
                throw ErrorFactory.create(
                "Failed to access file " + name + " for it has been closed.",
                393216);
          }
          
    try {
        if (jniFile.lock(from, length, exclusive, lockMode))
        return new RangeLock(owner, this, from, length, exclusive);
        else
        throw ErrorFactory.create(
          "Failed to lock the data region[" + from + "," + (from + length) +
          "] of " + name, 721152);
    }catch(NullPointerException e){
      throw ErrorFactory.create(
          "Failed to access file " + name + " for it has been closed.",
          393216);
    }
      }catch(java.io.IOException e){
        throw toSQLException(e);
      }
  }

  protected void unlockRegion(long from, long length) throws SQLException {
      try {
          synchronized(mutex){
            if (jniFile == null)
                 throw ErrorFactory.create(
                     "Failed to access file " + name +
                     " for it has been closed.", 393216);
             jniFile.unlock(from, length);
          }
      }catch(java.io.IOException e){
        throw toSQLException(e);
      }

  }

  /**
   * Returns true when tryLock fails. A successful probe lock is released at once, so the call
   * never leaves a lock held.
   */
  public boolean isRegionLocked(long from, long length, boolean exclusive) throws
      SQLException {
      try {
          synchronized(mutex){
            if (jniFile == null)
              throw ErrorFactory.create(
                  "Failed to access file " + name + " for it has been closed.",
                  393216);
             if(jniFile.tryLock(from,length,exclusive)){
                 jniFile.unlock(from,length);
                 return false;
             }
             else return true;
          }
      }catch(java.io.IOException e){
          throw toSQLException(e);
      }
  }
}
