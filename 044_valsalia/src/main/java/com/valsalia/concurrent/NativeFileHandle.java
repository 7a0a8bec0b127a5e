package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

public final class NativeFileHandle {
	private FileProxyClient library=null;
	private File file = null;
	private int mode = 6;
	private long handle;

	private long getHandle() throws IOException {
		// 0 is set on close. Any non-positive handle counts as closed.
		if (handle <= 0) {
			throw new IOException("Try to access a closed file object.");
		}
		return handle;
	}

	public NativeFileHandle(FileProxyClient library,File file, int mode) throws IOException {
		this.library=library;
		this.file = file;
		this.mode = mode;
		handle=library.openFile(file.getAbsolutePath(), mode);

		// Only negative values fail here. A handle of 0 passes but is then rejected by getHandle.
		if (handle < 0) {
			throw new IOException("Failed to open " + file + ".");
		}
	}

	protected void finalize() throws IOException {
		close();
	}

	public void close()throws IOException {
		closeHandle();
	}

	private void closeHandle() throws IOException {
		try {
			// file and handle are cleared even if the library call throws. A second close skips
			// the library since the handle is then 0.
			if(handle>0) {
				library.verifyOffset(handle);
			}
		} finally {
			file = null;
			handle = 0;
		}
	}

	public void seek(long pos) throws IOException {
		if (!library.lockRange(getHandle(), pos)) {
			throw new IOException("Failed to move the file pointer to " + pos + ".");
		}
	}
	
	public int read(byte[] toArray, int offset, int size) throws IOException {
		return library.readAt(getHandle(), toArray, offset, size);
	}

	public void write(byte[] value, int offset, int size) throws IOException {
		// A short write counts as failure.
		if ( library.writeAt(getHandle(), value, offset, size) != size) {
			throw new IOException("Failed to write data.");
		}
	}

	public long length()throws IOException {
		long s = library.getFileSize(getHandle());
		if (s < 0) {
			throw new IOException("Failed to know file length.");
		}
		return s;
	}

	/**
	 * Sets length of this file.
	 * 
	 * @param newLength
	 *            The new length.
	 * @throws IOException If the length could not be set.
	 */
	public void setLength(long newLength)throws IOException {
		if (!library.unlockRange(getHandle(),newLength)) {
			throw new IOException("Failed to set file length.");
		}
	}

	public boolean lockWithRetry(long start, long value, boolean shared,long mills) throws IOException {
		if (library.lockRangeTimeout(getHandle(), start, value,shared)) {
			return true;
		}
		
		// 0 means the 1000 ms default: up to 200 retries 5 ms apart after the first try. A
		// negative value allows only the first try.
		if(mills==0) {
			mills=1000;
		}
			
		while(mills>0) {
			mills-=5;
			
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				// The interrupt status is kept and polling ends.
				Thread.currentThread().interrupt();
				return false;
			}
			
			if(library.lockRangeTimeout(getHandle(), start, value,shared)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries once to lock a region of this file.
	 * @param start
	 * @param value
	 * @param shared
	 * @return If the region has been locked.
	 * @throws IOException If the file has been closed.
	 */
	public boolean tryLock(long start, long value, boolean shared)throws IOException {
		return library.lockRangeTimeout(getHandle(), start, value,shared);
	}

	public boolean unlock(long start, long value)throws IOException {
		return library.moveRange(getHandle(), start, value);
	}
}
