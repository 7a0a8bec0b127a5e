/*
 * File handle over an SMB share, built on the jcifs SmbFile and SmbRandomAccessFile classes, with
 * each IOException turned into an SQLException. Region locks are not taken on the remote file.
 * Instead they are kept in a RegionLockTable owned by this handle and keyed by start position
 * alone; size and shared reach RegionLock but not the table. closeResources nulls the file, access
 * object, semaphore and lock table, after which the lock methods report the file as closed.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

class SmbFileHandle extends AbstractFileHandle  {
	private SmbFile smbFile = null;
	private SmbRandomAccessFile randomAccessFile = null;
	private RegionLockTable lockTable = null;

	/**
	 * Modes 0 to 3 give "rw" and any other mode gives "r"; reopenWithMode uses this to open the
	 * new access object.
	 */
	protected static String modeToAccessString(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			return "rw"; //$NON-NLS-1$
		}
		return "r"; //$NON-NLS-1$
	}

	/**
	 * Maps 0 to 1, 1 to 0, 4 to 6, and every other mode to 7.
	 */
	protected static int convertModeCode(int mode) {
		switch(mode){
		case 0: return 1;
		case 1: return 0;
		case 4: return 6;
		default: return 7;
		}
	}

	/**
	 * Takes an already opened SmbRandomAccessFile; the handle's name is the SMB file's name.
	 */
	public SmbFileHandle(SmbFile file,  SmbRandomAccessFile randomAccessFile, int mode, int readerWriterCount) throws SQLException {
		super(file.getName(), mode, readerWriterCount);
		this.smbFile = file;
		this.randomAccessFile = randomAccessFile;
		this.lockTable = new RegionLockTable();
	}
	@Override
	protected void closeResources()  throws SQLException {
		try {
		synchronized (monitor) {
			if(randomAccessFile!=null) {
				// The finally below nulls the access object even when close throws, so the handle
				// counts as closed afterwards.
				try{
					randomAccessFile.close() ;
				} finally {
					randomAccessFile = null;
				}
			}
		}
		}catch(IOException e) {
			throw toSQLException(e);
		}finally {
			smbFile = null;
			semaphore = null;
			lockTable = null;
		}
	}

	@Override
	public void reopenWithMode(int mode) throws SQLException {
		// Reopens the remote file with the access string for the new mode while holding both the
		// semaphore and the monitor. The mode is recorded only after the reopen succeeds.
		if (getMode() != mode) {
			acquireSemaphore();
			try {
				synchronized (monitor) {
					randomAccessFile.close();
					this.randomAccessFile = null;
					this.randomAccessFile = new SmbRandomAccessFile(this.smbFile,
							modeToAccessString(mode));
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
	public void seekTo(long position) throws SQLException {
		try {
			randomAccessFile.seek(position);
		} catch (IOException e) {
			throw toSQLException(e);
		}
	}

	@Override
	public int readBytes(byte[] arrayBuffer, int offset, int readSize)
			throws SQLException {
		try {
			return randomAccessFile.read(arrayBuffer, offset, readSize);
		} catch (IOException ioe) {
			throw toSQLException(ioe);
		}
	}

	@Override
	public void writeBytes(byte[] arrayBuffer, int offset, int writeSize)
			throws SQLException {
		try {
			randomAccessFile.write(arrayBuffer, offset, writeSize);
		} catch (IOException ioe) {
			throw toSQLException(ioe);
		}
	}

	@Override
	protected void setLength(long newLength) throws SQLException {
		try {
			randomAccessFile.setLength(newLength);
		} catch (IOException ioe) {
			throw toSQLException(ioe);
		}
	}

	@Override
	protected long getLength() throws SQLException {
		try {
			return randomAccessFile.length();
		} catch (IOException ioe) {
			throw toSQLException(ioe);
		}
	}

	@Override
	public DataLock lockRegion(Object lockOwner,
			long position, long size, boolean shared, int waitTime)
			throws SQLException {
		synchronized(monitor) {
			if(randomAccessFile==null) {
				throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
			}
		}
		try {
		// Waits up to waitTime in the lock table for the start position. A false result becomes an
		// error naming [position, position+size]. A NullPointerException, as when closeResources
		// has nulled lockTable, becomes the closed-file error.
		if (lockTable.lock(position, waitTime)) {
			return new RegionLock(lockOwner, this, position,
					size, shared);
		}
		throw ConversionErrors.createException("Failed to lock the data region["+
				position + ","+(position+size)+
				"] of "+fileName, 721152);
		}catch(NullPointerException e) {
			throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
		}
	}

	@Override
	protected void unlockRegion(long position, long size) throws SQLException {
		synchronized(monitor) {
			if(randomAccessFile==null)
				throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
			lockTable.unlock(position);
		}
	}

	@Override
	public boolean isRegionLocked(long position, long size, boolean shared)
			throws SQLException {
		synchronized(monitor) {
			if(randomAccessFile==null)
				throw ConversionErrors.createException("Failed to access file "+fileName+" for it has been closed.", 393216);
			// Answers from the lock table alone, by start position.
			return lockTable.isLocked(position);
		}
	}

	

}
