/*
 * Backs storage with a local file through RandomAccessFile, opened read-write or read-only
 * according to modeFor, and wraps each IOException with wrapIoError. seek, read and write act on
 * the file's own pointer. Region locks live in an in-process LockManager keyed only by start
 * position; no file-system locks are taken. setLength reopens the file in another mode, and
 * closeStream closes it and drops the file, limiter and lock manager, after which the lock methods
 * report the file as closed.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class FileStorage extends ManagedFile{
    private File file = null;

    private RandomAccessFile randomAccessFile = null;

    private LockManager locks = null;


    /**
     * Modes 0 to 3 open the file for writing; every other mode opens it read-only.
     */
    private final static String modeFor( final int mode_ ){
        switch (mode_ ){
            case 0:
            case 1:
            case 2:
            case 3:
                return "rw";
            default:
                return "r";
        }
    }

    public FileStorage(File f  , int mode_, int timeout_) throws SQLException {
        super(f.getName(), mode_, timeout_);
        file = f;
        try {
           // In "rw" mode RandomAccessFile creates the file if it does not exist; in "r" mode a
           // missing file raises an IOException, wrapped below.
           randomAccessFile = new RandomAccessFile(f, modeFor(mode_));
           locks = new LockManager();
        }catch (IOException e) {
           throw wrapIoError(e);
        }
    }

    protected void closeStream() throws SQLException {
      try{
          // Closing under lock keeps the null check in the lock methods consistent with the close.
          synchronized(lock){
             if( randomAccessFile != null ){
                try{
                    randomAccessFile.close();
                }finally{
                    randomAccessFile = null;
                }
            }
         }
      }catch(IOException ioe){
          throw wrapIoError(ioe);
      }finally{
          // The references are cleared even if closing the file fails.
          file=null;
          limiter = null;
          locks = null;
      }
    }

    /**
     * Reopens the file in mode m, or returns at once when it is already open in that mode. The new
     * RandomAccessFile starts at position 0, so callers must seek again.
     */
    public void setLength(int m) throws SQLException {
        if( mode==m)
            return;
        lock();
        try{
            synchronized(lock){
                randomAccessFile.close();
                randomAccessFile = null;
                randomAccessFile = new RandomAccessFile(file, modeFor(m) );
            }
            // mode changes only after the reopen succeeded.
            mode = m;
        }catch(IOException ioe){
            throw wrapIoError(ioe);
        }finally{
            unlock();
        }
    }

    public void seek(long p ) throws SQLException {
        try{
           randomAccessFile.seek(p);
        }catch(IOException ioe){
            throw wrapIoError(ioe);
        }
    }

    public int read(byte b[], int offset_, int length_) throws SQLException {
        try{
          return randomAccessFile.read( b, offset_, length_);
        }catch(IOException ioe){
            throw wrapIoError(ioe);
        }
    }

    public void write(byte b[], int offset_, int length_) throws SQLException{
        try{
           randomAccessFile.write( b, offset_, length_);
        }catch(IOException ioe){
            throw wrapIoError(ioe);
        }
    }

    protected void truncateImpl(long size_) throws SQLException {
        try{
           TempFileStore.setFileLength(randomAccessFile, size_);
        }catch(IOException ioe){
            throw wrapIoError(ioe);
        }
    }

    protected long sizeImpl() throws SQLException {
        try{
           return randomAccessFile.length();
        }catch(IOException ioe){
            throw wrapIoError(ioe);
        }
    }

    public LockHandle acquireLock(Object handle_, long startPos, long length_, boolean shared_ , int timeout_) throws SQLException {
        synchronized(lock){
           if( randomAccessFile == null )
              throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
        }
        try{
           // Only startPos identifies the lock; length_ and shared_ are just stored in the
           // returned LockedRegion. A NullPointerException here means closeStream cleared locks
           // after the check above, and is reported as a closed file.
           if( locks.lockWithTimeout(startPos, timeout_) )
                return new LockedRegion(handle_, this, startPos, length_, shared_);
       }catch(NullPointerException npe){
           throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
       }
       // Reached when lockWithTimeout returns false within timeout_.
       throw SQLState.SQLException("Failed to lock the data region["+startPos+","+(startPos+length_)+"] of "+name ,
                                    721152);
    }

    protected void unlockRange(long startPos , final long length_) throws SQLException {
        synchronized(lock){
           if( randomAccessFile == null )
              throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
           // Locks are released by start position alone, matching how acquireLock registers them.
           locks.unlock( startPos );
        }
    }

    public boolean tryLock(long startPos, long length_, boolean shared_) throws SQLException {
        synchronized(lock){
            if( randomAccessFile == null )
                throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
            // Returns removeLock's result for startPos; length_ and shared_ are not used.
            return locks.removeLock( startPos );
        }
    }
}
