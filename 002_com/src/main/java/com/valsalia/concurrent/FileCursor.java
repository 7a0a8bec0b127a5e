/*
 * Wraps a numeric handle that a Database's FileProxyClient hands out, and forwards seek, read,
 * write, length and range-lock calls to that client with it. The handle is positive while the
 * cursor is open. release sets it to zero, after which every call fails in requireHandle with an
 * IOException.
 */
package com.valsalia.concurrent;

import java.io.IOException;

public final class FileCursor {
	private FileProxyClient store=null;
	private LocalFile file=null;
	private int mode=6;
	private long handle;
	/**
	 * Rejects zero as well as negative values, so a handle of 0 from open, or any call after
	 * close, counts as closed.
	 */
	private long requireHandle() throws IOException {
		if(handle<=0) {
			throw new IOException("Try to access a closed file object.");
		}else return handle;
	}
	public FileCursor(Database file,int mode) throws IOException {
		this.store=file.proxyClient;
		this.file=file;
		this.mode=mode;
		handle=this.store.open(file.getCanonicalPath(),mode);
		if(handle<0) {
			throw new IOException("Failed to open "+file+".");
		}
	}
	protected void finalize() throws IOException {
		close();
	}
	public void close() throws IOException {
		release();
	}
	/**
	 * The finally block clears the handle even if the client call throws, so close cannot leave
	 * the cursor usable.
	 */
	private void release() throws IOException {
		try {
			if(handle>0) {
				this.store.checkReleasable(handle);
			}
		}finally {
			file=null;
			handle=0;
		}
	}
	public void seek(long pos) throws IOException {
		if(!store.lockRange(requireHandle(),pos)){
			throw new IOException("Failed to move the file pointer to "+pos+".");
		}
	}
	public int read(byte buf[], int offset, int readLen) throws IOException {
		return store.readAt(requireHandle(), buf, offset, readLen);
	}
	public void write(final byte[] buf,int pos,final int writeLen) throws IOException {
		if(store.writeAt(requireHandle(),buf,pos,writeLen)!=writeLen) {
			throw new IOException("Failed to write data.");
		}
	}
	public long length() throws IOException {
		long retVal=this.store.queryLength(requireHandle());
		if(retVal<0) throw new  IOException("Failed to know file length.");
		else return retVal;
	}
	public void setLength(long len) throws IOException {
		if(!store.unlockRange(requireHandle(),len)){
			throw new IOException("Failed to set file length.");
		}
	}
	/**
	 * Makes one immediate attempt, then retries every 5 ms until timeout runs out. A timeout of 0
	 * means 1000 ms, and a negative one means no retry. With timeout 12, retries happen at 7, 2
	 * and -3 remaining, three in all. Interrupts during the sleep are ignored.
	 */
	public boolean lock(long start,long len,boolean shared,long timeout) throws IOException {
		if(store.tryLockRange(requireHandle(),start,len,shared)) return true;
		if(timeout==0) timeout=1000;
		while(timeout>0){
			timeout-=5;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {}
			if(store.tryLockRange(requireHandle(),start,len,shared)) return true;
		}
		return false;
	}
	public boolean lock(long start,long len,boolean shared) throws IOException {
		return store.tryLockRange(requireHandle(),start,len,shared);
	}
	public boolean unlock(long start,long len) throws IOException {
		return store.checkLockRange(requireHandle(),start,len);
	}
}
