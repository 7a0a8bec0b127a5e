package com.valsalia.concurrent;

import java.io.IOException;

/**
 * A random access file handle opened through a FileProxyClient.
 */

public final class ProxyFileHandle {
	private FileProxyClient store = null;
    private FileObject file = null;

	private long handle;
	private long getHandle() throws IOException {
		// The handle is 0 after close, so any access after close throws.
		if (handle <= 0) throw new IOException("Try to access a closed file object.");
		else return handle;
	}

    private int mode = 6;

    /**
     * Creates a random access file reference.
     */
	public ProxyFileHandle(FileViewWrapper file, int mode) throws IOException {
		this.store = file.resolver;
        this.file = file;
        this.mode = mode;
		this.handle = store.openFile(file.getUri(), mode);
		// A negative handle from the store means the open failed.
		if (handle < 0L) throw new IOException("Failed to open " + file + ".");
	}

    /**
     * Closes a handle the caller never closed.
     */
    protected void finalize() throws IOException {
        close();
    }

    /**
     * Closes the file.
     */
	public void close() throws IOException {
        closeHandle();
	}

    private void closeHandle() throws IOException {
        try {
            if (handle > 0) store.hasData(handle);
        } finally {
            file = null;
            handle = 0L;
        }
    }

    /**
     * Moves the file pointer of the file to the given position.
     */
	public void seek(long position) throws IOException {
		if (!store.lockRange(getHandle(), position)) {
            throw new IOException("Failed to move the file pointer to " + position + ".");
        }
	}

    /**
     * Reads data from the current position of the file pointer.
     */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return store.readAt(getHandle(), buffer, offset, length);
	}

    /**
     * Writes data to the current position of the file pointer.
     */
	public void write(byte[] buffer, int offset, int length) throws IOException {
        long handle = getHandle();
		// A short write counts as a failure.
		if (store.writeAt(handle, buffer, offset, length) != length) throw new IOException("Failed to write data.");
	}

    /**
     * Returns size of the file.
     */
	public long length() throws IOException {
		long result = store.getSize(getHandle());
		if (result < 0) throw new IOException("Failed to know file length.");
        else return result;
	}

    /**
     * Sets the length of the file.
     */
	public void setLength(long fileLength) throws IOException {
		boolean ok = store.unlockRange(getHandle(), fileLength);
		if(!ok) throw new IOException("Failed to set file length.");
	}

    /**
     * Locks a section of the file waiting for the given time. 
     */
	public boolean lockWithTimeout(long position, long bytes, boolean exclusive, long maxTime) throws IOException {
        // Makes one immediate attempt. A maxTime of 0 means 1000 ms, retried every 5 ms, which
        // gives about 200 retries. A negative maxTime allows only the first attempt. An interrupt
        // ends the wait with false.
        if (store.tryLock(getHandle(), position, bytes, exclusive)) {
            return true;
        } else if (maxTime == 0) {
            maxTime = 1000;
        }
        while (maxTime > 0) {
            int waitForUnlock = 5;
            maxTime -= waitForUnlock;
            try {
                Thread.sleep(waitForUnlock);
            } catch (InterruptedException e) {
                return false;
            }
            if (store.tryLock(getHandle(), position, bytes, exclusive)) return true;
        }
        return false;
	}

	public boolean lock(long position, long bytes, boolean exclusive) throws IOException {
		return store.tryLock(getHandle(), position, bytes, exclusive);
	}

	public boolean unlock(long position, long bytes) throws IOException {
		long handle = getHandle();
		return store.unlock(handle, position, bytes);
	}

}
