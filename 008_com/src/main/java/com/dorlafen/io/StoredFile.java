/*
 * Forwards seeking, reading, writing and length changes to a FileHandle built over a
 * FileCloneWrapper, and turns each IOException into an SQLException through wrapException. Region
 * locks are taken by byte range on that handle. Every locking call first checks, under syncObject,
 * that flush has not closed the handle.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

class StoredFile extends LockableFile {

	private FileCloneWrapper store = null;
	private FileHandle accessor = null;

	private static String modeFor(int mode) {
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

	@Override
    public File getFile() {
		return store.getFile();
	}

	public StoredFile(String name, FileCloneWrapper wrapper, int mode, int size) throws SQLException {
		super(name, mode, size);
		this.store = wrapper;

		try {
			this.accessor = new FileHandle(this.store, mode);
		} catch(IOException e) {
            throw wrapException(e);
		}
	}

	/**
	 * Closes the handle under syncObject. The wrapper and write lock are cleared even when closing
	 * fails, and later locking calls then report the file as closed.
	 */
	@Override
	protected void flush() throws SQLException {
		try {
			synchronized(syncObject) {
				if (accessor != null) {
					try {
						accessor.close();
					} finally {
						accessor = null;
					}
				}
			}
		} catch(IOException ioex) {
			throw wrapException(ioex);
		} finally {
        	store = null;
            writeLock = null;
		}
	}

    /**
     * Returns early when the value equals getSize(). Otherwise, while holding the lock, it
     * replaces the handle with a new one over the same wrapper in the new mode, then records the
     * value with setBlockSize.
     */
    @Override
    public void setCapacity(int mode) throws SQLException {
		if (getSize() == mode) {
			return;
		}
		acquire(0);
		try {
			synchronized (syncObject) {
				accessor.close();
				accessor = null;
				accessor = new FileHandle(store, mode);
			}
			setBlockSize(mode);
		} catch (IOException e) {
		    throw wrapException(e);
		} finally {
			release();
		}
	}

    @Override
    public void seek(long position) throws SQLException {
		try{
			accessor.seek(position);
		}catch(IOException e) {
		    throw wrapException(e);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws SQLException {
        try {
            return accessor.read(buffer, offset, length);
        }catch(IOException e) {
            throw wrapException(e);
        }
	}

    @Override
    public void write(byte[] buffer, int offset, int length) throws SQLException {
		try{
			accessor.write(buffer, offset, length);
		}catch(IOException e) {
            throw wrapException(e);
		}
	}

	@Override
	protected void setLength(long length) throws SQLException {
		try{
			accessor.setLength(length);
		}catch(IOException e) {
		    throw wrapException(e);
		}
	}

	@Override
	protected long getRawLength() throws SQLException {
            try{
                return accessor.length();
            }catch(IOException e) {
                throw wrapException(e);
            }
        }

	/**
	 * Locks size bytes from start, using the timeout, and returns a SubBlob over that range. A
	 * NullPointerException from a handle nulled by a concurrent flush becomes the closed-file
	 * error.
	 */
	@Override
	public SubBlob openHandle(Object handle, long start, long size, boolean isRead, int timeout) throws SQLException{
        try{
            synchronized(syncObject) {
                if(accessor == null) {
                    throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
                }
            }
            try{
                if(!accessor.lockWithTimeout(start, size, isRead, timeout)){
                    throw SqlErrors.create("Failed to lock the data region[" + start + "," + (start + size) + "] of " + fileName, 721152);
                }
                return new SubBlob(handle, this, start, size, isRead);
            }catch(NullPointerException npe) {
                throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
            }
        }catch(IOException ioex){
            throw wrapException(ioex);
        }
	}

	@Override
	protected void unlock(long start, long size) throws SQLException {
		try{
			synchronized(syncObject) {
				if(accessor == null) {
					throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
				}
				accessor.unlock(start, size);
			}
		}catch(IOException ioex){
			throw wrapException(ioex);
		}
	}

	/**
	 * Probes the range by locking it and unlocking it at once. It returns false when the lock
	 * could be taken and true when it could not.
	 */
	@Override
	public boolean tryLock(long start, long size, boolean isRead) throws SQLException {
        try{
            synchronized(syncObject) {
                if(accessor == null) {
                    throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
                }
                if(accessor.lock(start, size, isRead)) {
                    accessor.unlock(start, size);
                    return false;
                }
            }
        }catch(IOException ioex){
            throw wrapException(ioex);
        }
        return true;
	}
}
