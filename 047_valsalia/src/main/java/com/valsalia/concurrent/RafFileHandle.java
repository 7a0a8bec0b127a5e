/*
 * File handle over a local file that does all I/O and region locking through a LockableFileAccess,
 * turning each IOException into an SQLException. The monitor guards creating, closing and
 * null-checking that access object, and reopenWithMode also holds the semaphore while it swaps it.
 * After closeResources the file, access object and semaphore are null, so the lock methods report
 * the file as closed and acquireSemaphore fails.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;

class RafFileHandle extends AbstractFileHandle {
    private LocalFile file = null;
    private LockableFileAccess randomAccess = null;

	/**
	 * Maps modes 0 and 2 to "w", modes 1 and 3 to "rw", and every other mode to "r".
	 */
	private static String modeToAccessString(int mode) {
		switch (mode) {
		case 0:
		case 2:
			return "w";
		case 1:
		case 3:
			return "rw";
		}
		return "r";
	}

	public RafFileHandle(String fileName, LocalFile file, int mode, int readerWriterCount) throws SQLException {
		super(fileName, mode, readerWriterCount);
		this.file = file;
		try {
			// The integer mode is passed unchanged to LockableFileAccess.
			this.randomAccess = new LockableFileAccess(file, mode);
		} catch (IOException e) {
			throw toSQLException(e);
		}
    }

    @Override
    protected void closeResources()  throws SQLException {
		try {
		synchronized (monitor) {
			if(randomAccess!=null) {
				// The finally below nulls the access object even when close throws, so a failed
				// close still leaves the handle closed.
				try{
					randomAccess.close() ;
				} finally {
					randomAccess = null;
				}
			}
		}
		}catch(IOException e) {
			throw toSQLException(e);
		}finally {
			// These are cleared whatever the outcome of the close.
			file = null;
			semaphore = null;
		}
	}

    @Override
    public void reopenWithMode(int mode)
            throws SQLException {
        // Nothing happens when the mode is already current; otherwise setMode runs only after the
        // new access object has been created.
        if (getMode() != mode) {
            acquireSemaphore();
            try {
            	synchronized (monitor) {
            		randomAccess.close();
            		this.randomAccess = null;
            		this.randomAccess = new LockableFileAccess(file, mode);
            	}
                setMode(mode);
            } catch (IOException e) {
                throw toSQLException(e);
            } finally {
                releaseSemaphore();
            }
        }
    }

    @Override
    public void seekTo(long position)
            throws SQLException {
        try {
            this.randomAccess.seek(position);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    @Override
    public int readBytes(byte[] arrayBuffer, int offset, int readSize)
            throws SQLException {
        try {
        	return this.randomAccess.read(arrayBuffer, offset, readSize);
        } catch (IOException ioe) {
            throw toSQLException(ioe);
        }
    }

    @Override
    public void writeBytes(byte[] arrayBuffer, int offset,
            int writeSize) throws SQLException {
        try {
            randomAccess.write(arrayBuffer, offset, writeSize);
        } catch (IOException ioe) {
            throw toSQLException(ioe);
        }
    }

    @Override
    protected void setLength(long newLength) throws SQLException {
        try {
        	this.randomAccess.setLength(newLength);
        } catch (IOException ioe) {
            throw toSQLException(ioe);
        }
    }

    @Override
    protected long getLength() throws SQLException {
        try {
            return this.randomAccess.length();
        } catch (IOException ioe) {
            throw toSQLException(ioe);
        }
    }

    @Override
    public DataLock lockRegion(Object lockOwner,
    		long position, long size, boolean shared, int waitTime) throws SQLException {
        try {
    		// The closed check runs under the monitor, but the lock call itself runs outside it. A
    		// NullPointerException from that call is reported as the same closed-file error.
    		synchronized(monitor) {
    			if(randomAccess==null) {
    				throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
    			}
    		}
    		try {
            // A false result becomes an error naming the range; for example, position 100 and size
            // 50 give [100,150].
            if (this.randomAccess.lock(position, size, shared, waitTime)) {
                return new RegionLock(lockOwner, this, position, size, shared);
            }
            throw ConversionErrors.createException("Failed to lock the data region["+
            		position + ","+(position+size)+
    				"] of "+fileName, 721152);
    		} catch(NullPointerException e) {
    			throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
    		}
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    @Override
    protected void unlockRegion(long position,  long size) throws SQLException {
        try {
        	// Unlocking under the monitor keeps closeResources from nulling the access object
        	// between the check and the call.
        	synchronized(monitor) {
        		if(randomAccess==null) {
        			throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
        		}
        		this.randomAccess.unlock(position, size);
        	}
        } catch (IOException ioe) {
            throw toSQLException(ioe);
        }
    }

    /**
     * Returns true when the trial lock fails and false when the region is free. The monitor is
     * held so that closeResources cannot interleave with the probe.
     */
    @Override
    public boolean isRegionLocked(long position, long size, boolean shared) throws SQLException {
        try {
        	synchronized(monitor) {
        		if(randomAccess==null) {
        			throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
        		}
	            // a region that can be locked now is free; release the trial lock
	            if (this.randomAccess.tryLock(position, size, shared)) {
	            	this.randomAccess.unlock(position, size);
	                return false;
	            } else {
	                return true;
	            }
        	}
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

}
