/*
 * Serves storage from a FileBuffer, keeping a position of its own: seek stores it, and read and
 * write pass it to the buffer's positional calls and advance it. Locking follows the same pattern
 * as FileStorage, with an in-process LockManager keyed by start position. Once closeStream clears
 * source, the lock methods report the file as closed.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class LockingStorage extends ManagedFile{
    private FileBuffer source = null;

    private long position = 0;
    private LockManager locks = null;


    public LockingStorage(String name_, FileBuffer fsi_ , int mode_, int timeout_) throws SQLException {
        super(name_, mode_, timeout_);
        source = fsi_;
        locks = new LockManager();
    }

    /**
     * Only references are dropped; the FileBuffer itself is not closed.
     */
    protected void closeStream() throws SQLException {
      limiter = null;
      locks = null;
      source = null;
    }

    /**
     * Only the recorded mode changes, under lock(); nothing is reopened.
     */
    public void setLength(int m) throws SQLException {
        if( mode == m )
            return;
        lock();
        mode = m;
        unlock();
    }

    public void seek(long p ) throws SQLException {
        position = p;
    }

    public int read(byte b[], int offset_, int length_) throws SQLException {
        int len = source.read(position, b, offset_, length_);
        // A count of zero or -1 leaves the position unchanged.
        if( len > 0 )
            position += len;
        return len;
    }

    public void write(byte b[], int offset_, int length_) throws SQLException{
        source.write(position, b, offset_, length_);
        // The position always advances by the full requested length.
        position += length_;
    }

    protected void truncateImpl(long size_) throws SQLException {
        source.setLength( size_ );
    }

    protected long sizeImpl() throws SQLException {
        return source.length();
    }

    public LockHandle acquireLock(Object handle_, long startPos, long length_, boolean shared_ , int timeout_) throws SQLException {
        synchronized(lock){
           if( source == null ){
              throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
           }
        }
        try{
        // A NullPointerException means closeStream cleared locks after the check above, and is
        // reported as a closed file.
        if( locks.lockWithTimeout(startPos, timeout_) )
            return new LockedRegion(handle_, this, startPos, length_, shared_);
        }catch(NullPointerException npe){
            throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
        }
        throw SQLState.SQLException("Failed to lock the data region["+startPos+","+(startPos+length_)+"] of "+name ,
                                    721152);
    }

    protected void unlockRange(long startPos , final long length_) throws SQLException {
        synchronized(lock){
           if( source == null ){
               throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
           }
            locks.unlock( startPos );
        }
    }

    public boolean tryLock(long startPos, long length_, boolean shared_) throws SQLException {
        synchronized(lock){
           if( source == null ){
              throw SQLState.SQLException("Failed to access file "+name+" for it has been closed." , 393216);
           }
           // Returns removeLock's result for startPos; length_ and shared_ are not used.
           return locks.removeLock( startPos );
        }
    }
}
