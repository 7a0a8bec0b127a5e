/*
 * Runs a one-time, subclass-defined initialization for a database file handle under the object's
 * monitor. The constructor passes the file's canonical path and the options' timeout to
 * DbHandleBase. initialize moves state from UNINITIALIZED through INITIALIZING to READY by calling
 * doInitialize, and returns to UNINITIALIZED if doInitialize throws, so a later call can try
 * again. The static helpers skip null handles and call release with the shared default lock mode.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

abstract class AbstractLockedFile extends DbHandleBase {
	private int mode;
	
	/**
	 * Shared by every subclass and read on each applyLock or applyDefaultLock call, so changing it
	 * affects all handles.
	 */
	public static int defaultLockMode=6;
	protected FileNode file=null;
	protected static final int STATE_UNINITIALIZED=1;
	protected static final int STATE_INITIALIZING=2;
	protected static final int STATE_READY=3;
	protected static final int STATE_FAILED=4;
	
	protected int state=STATE_UNINITIALIZED;
	/**
	 * file must be non-null, because its canonical path is read before any field is set.
	 */
	protected AbstractLockedFile(String fileName,FileNode file,int magic,int mode,OpenOptions fileOptions,int memoryCacheFlags) throws SQLException {super(fileName,file.getCanonicalPath(),magic,fileOptions.timeout,memoryCacheFlags);this.mode=mode;
		this.file=file;
	}

	protected final static void applyLock(final AbstractLockedFile file,final OpenOptions fileOptions) throws SQLException{
		if(file!=null) {
			file.release(defaultLockMode,fileOptions.lockOption);	
		}
	}
	protected final static void applyDefaultLock(final AbstractLockedFile file) throws SQLException {
		if(file!=null) {
			file.release(defaultLockMode,0);
		}
	}
	
	protected synchronized void initialize(final OpenOptions fileOptions) throws SQLException {ensureOpen();
		int retry=0;
		while(state!=STATE_READY) {
			if(state==STATE_UNINITIALIZED) {
				this.state=STATE_INITIALIZING;	
				try {
					doInitialize(fileOptions);
					this.state=STATE_READY;	
				} finally {
					if(this.state!=STATE_READY) this.state=STATE_UNINITIALIZED;
				}
				break;
			}
			// 等待初始化完成,最少等待5秒
			int millis=fileOptions.timeout;
			// Any state other than UNINITIALIZED or READY is polled every 20 ms. For example, a
			// timeout of 2000 is raised to 5000, so the error is thrown once retry reaches 5020,
			// after 251 sleeps.
			if(millis<5000) millis=5000;
			try {
				Thread.sleep(20);
				retry+=20;
			} catch (java.lang.InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SQLException("Interrupted while waiting to initialize a database of "+getDatabaseName()+".",e);
			}			
			if(retry>millis) {
				throw ErrorFactory.create("Timeout Interrupted Exception: beyond "+millis+" msecs to initialize a database of "+getDatabaseName()+".",721152);
			}
		}
	}
	protected abstract void doInitialize(final OpenOptions fileOptions) throws SQLException;
}
