/*
 * Wraps a native file handle opened through a FileApi on an ArrayLocator's path, and routes
 * seeking, reading, writing, length changes and byte-range locks through that api. Every operation
 * except close gets the handle from validHandle, which rejects zero or negative values, so any
 * call after close throws IOException.
 */
package com.valsalia.concurrent;

import java.io.IOException;

/**
 * Handle of an opened file.
 */
public final class FileHandle {

	private FileApi api = null;
	private FileDataSource backing = null;

	private int mode = 6;
	private long handle;
	private long validHandle() throws IOException {
		if (handle <= 0) throw new IOException("Try to access a closed file object.");
		return handle;
	}
    /**
     * Only a negative result from open counts as failure here; a zero handle is accepted but fails
     * later in validHandle.
     */
    public FileHandle(ArrayLocator file, int mod) throws IOException {
		api = file.fileApi;
		backing = file;
		this.mode = mod;
		handle = api.open(file.getPath(), mod);
		if (handle < 0) throw new IOException("Failed to open " + file + ".");
	}
	protected void finalize() throws IOException {
		close();
	}
	public void close() throws IOException {
		closeHandle();
	}
    private void closeHandle() throws IOException {
		try {
			if (handle > 0) api.close(handle);
		} finally {
			backing = null;
			handle = 0;
		}
	}
	public void seek(long pos) throws IOException {
		if (!api.seek(validHandle(), pos)) throw new IOException("Failed to move the file pointer to " + pos + ".");
	}
	public int read(byte[] buf, int off, int len) throws IOException {
		return api.read(validHandle(), buf, off, len);
	}
	public void write(byte[] buf, int off, int len) throws IOException {
		// A short write counts as a failure rather than being retried.
		if (len != api.write(validHandle(), buf, off, len)) throw new IOException("Failed to write data.");
	}
    /** Length of the opened file */
    public long length() throws IOException {
		long len = api.length(validHandle());
		if (len < 0) throw new IOException("Failed to know file length.");
		return len;
	}
	/** Change length of the opened file to 'len' bytes */
	public void setLength(long len) throws IOException {
		if (!api.setLength(validHandle(), len)) throw new IOException("Failed to set file length.");
	}
    public boolean lockWithTimeout(long offset, long size, boolean shared, long timeout) throws IOException {
		if (api.lock(validHandle(), offset, size, shared))
			return true;
		// A timeout of 0 becomes 1000; with 5 ms steps that gives up to 200 more attempts, about
		// one second. An interrupt restores the flag and returns false.
		if (0 == timeout) timeout = 1000;
		while (timeout > 0) {
			timeout = timeout - 5;
			try {
				Thread.sleep(5);
			} catch (InterruptedException iex) {
				Thread.currentThread().interrupt();
				return false;
			}
			if (api.lock(validHandle(), offset, size, shared))
				return true;
		}
		return false;
	}
	public boolean tryLock(long offset, long size, boolean shared) throws IOException {
		return api.lock(validHandle(), offset, size, shared);
	}
	public boolean unlock(long offset, long size) throws IOException {
		return api.unlock(validHandle(), offset, size);
	}
}
