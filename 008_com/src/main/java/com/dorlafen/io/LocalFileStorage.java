/*
 * Provides a LockableFile over a local RandomAccessFile, opened read-write for lock modes 0 to 3
 * and read-only otherwise. Region locks are kept in a LockManager keyed by the region's start
 * offset, and openHandle returns a SubBlob only once that lock is acquired. The file length is
 * cached: write clears the cache and setLength sets it. flush closes the file and clears the file,
 * lock table and writeLock, after which openHandle, unlock and tryLock report the file as closed.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class LocalFileStorage extends LockableFile
{
	private File file = null;
	private RandomAccessFile raf = null;
	private LockManager lockTable = null;
	private long cachedLength = -1;
	
	private static String modeFor(int lockMode) {
        switch (lockMode) {
        case 0:
        case 1:
        case 2:
        case 3: return "rw";
        default: return "r";
        }
	}
	
	@Override
	public File getFile() {
		return file;
	}
	
    public LocalFileStorage(final String name, final java.io.File f, final int lockMode,
    		final int blockSize) throws SQLException {
    	super(name, lockMode, blockSize);
		this.file = f;
    	try {
    		// An IOException here, such as a missing file in read-only mode, becomes an
    		// SQLException through wrapException.
    		raf = new RandomAccessFile(file, modeFor(lockMode));
    		lockTable = new LockManager();
    	} catch (IOException e) {
    		throw wrapException(e);
    	}
    }
	
	@Override
	protected void flush() throws SQLException {
		try {
			// Closing and nulling happen under syncObject, the monitor the closed checks below
			// also hold.
			synchronized (syncObject) {
				if (raf != null) {
					try {
						raf.close();
					} finally {
						raf = null;
					}
				}
			}
		} catch (IOException e) {
			throw wrapException(e);
		} finally {
			// Runs even when close fails, so these references are always dropped.
			file = null; //it's ok to let GC recycle these stuff
			writeLock = null;
			lockTable = null;
		}
	}
	
	@Override
	public void setCapacity(final int hint) throws SQLException {
		if (getSize() == hint) {
			return;
		}
        // The swap runs between acquire(0) and release. The new file is opened before the old one
        // is closed, so a failed open leaves the old handle in place.
        acquire(0);
        try {
        	synchronized (syncObject) {
        		RandomAccessFile old = raf;
                raf = new RandomAccessFile(file, modeFor(hint));
        		old.close();
        	}
        	setBlockSize(hint);
       } 
        catch (IOException e) {
        	throw wrapException(e);
        } finally {
        	release();
        }
    }
    
	@Override
	public void seek(long offset) throws SQLException {
		try {
			raf.seek(offset);
		} catch (IOException e) {
			throw wrapException(e);
		}
	}
	
	@Override
	public int read(byte[] buf, int offset, int length) throws SQLException {
		try {
			return raf.read(buf, offset, length);
		} catch (IOException e) {
			throw wrapException(e);
		}
	}
	
	@Override
	public void write(byte[] buf, int offset, int length) throws SQLException {
		try {
			raf.write(buf, offset, length);
			// A write may extend the file, so the cached length is dropped and fetched again on
			// demand.
			cachedLength = -1;
		} catch (IOException e) {
			throw wrapException(e);
		}
	}
    
    @Override
    protected void setLength(long length) throws SQLException {
    	try {
    		setLength(raf, length);
    		cachedLength = length;
    	} catch (IOException e) {
    		throw wrapException(e);
    	}
    }

    protected final static void setLength(RandomAccessFile raf, long length) throws IOException {
		raf.setLength(length);
    }
    
    @Override
    protected long getRawLength() throws SQLException {
    	// A negative value means unknown; only then is the file asked for its length.
    	if(cachedLength < 0) {
    		try {
    			cachedLength = raf.length();
    		} catch(IOException e) {
    			throw wrapException(e);
                }
    	}
        return cachedLength;
    }
    
    @Override
	public SubBlob openHandle(Object obj, long offset, long length, boolean readOnly, int wait)
            throws SQLException {
    	synchronized(syncObject) {
			// The closed check holds the monitor, but the acquire below runs outside it.
			if(raf == null ) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
    	}
    	try {
    		// Only offset keys the lock; length shapes only the SubBlob and the error message.
    		if(lockTable.acquire(offset, wait))
    			return new SubBlob(obj, this, offset, length, readOnly);
    		throw SqlErrors.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + fileName, 721152);
    	} catch (NullPointerException e) {
    		throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
    	}
    }

    @Override
    protected void unlock(long pos, long len) throws SQLException {
    	synchronized(syncObject) {
			if(raf == null ) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
	    	// Releases by start offset alone; len is not used.
	    	lockTable.release(pos);
    	}
    }

	@Override
	public boolean tryLock(long pos, long len, boolean shared) throws SQLException {
		boolean locked;
    	synchronized(syncObject) {
			if(raf == null ) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
			// Reports the lock table's answer for pos; len and shared are not consulted.
			locked = lockTable.isLocked(pos);
    	}
    	return locked;
	}
}
