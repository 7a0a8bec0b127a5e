/*
 * Implements the storage over a RandomAccessFile and tracks range locks by offset in a
 * LockManager. Modes 0 to 3 open the file read-write and any other mode read-only. setMode reopens
 * the file in the new mode while holding both the semaphore and lock. close clears the file,
 * semaphore and lock table, after which acquireAccess and the lock methods report the file as
 * closed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class FileStorage extends AbstractFileStorage{
	private File file=null;
	private RandomAccessFile randomAccessFile=null;
	private LockManager lockTable=null;
	
	private static String accessMode(int mode){
		switch(mode){
		case 0:
		case 1:
		case 2:
		case 3:
			return "rw";
			default:
				return "r";
		}
	}
	public FileStorage(File accessor,int mode,int limit)throws SQLException{
		super(accessor.getName(),mode,limit);
		this.file=accessor;
		//now open the random access file
		try{
			this.randomAccessFile=new RandomAccessFile(accessor,accessMode(mode));
			this.lockTable=new LockManager();
		}catch(IOException e){
			throw wrapIOException(e);
		}
	}
	
	protected void close() throws SQLException {
		try{
			synchronized(lock){
				if(randomAccessFile!=null){
					try{randomAccessFile.close();}finally{randomAccessFile=null;}
				}
			}
		}catch(IOException e){
			throw wrapIOException(e);
		}finally{
			// These fields are cleared in finally, so the object is unusable afterwards even if
			// closing the handle failed.
			file=null;
			acquireSemaphore=null;
			lockTable=null;
		}
	}
	
	public void setMode(int mode)throws SQLException{
		if(this.mode==mode)return;
		this.acquireAccess();
		try{
			synchronized(lock){
				// The new handle is opened before the old one is closed; if closing the old one
				// fails, the new one is closed, the old one stays in place and mode is left
				// unchanged.
				RandomAccessFile reopened=new RandomAccessFile(this.file,accessMode(mode));
				try{
					this.randomAccessFile.close();
				}catch(IOException e){
					reopened.close();
					throw e;
				}
				this.randomAccessFile=null;
				this.randomAccessFile=reopened;
			}
			this.mode=mode;
		}catch(IOException e){
			throw wrapIOException(e);
		}finally{
			this.releaseAccess();
		}
	}	
	
	public void seek(long location) throws SQLException {
		try{
			// Seek, read and write use the handle directly, without taking lock or the semaphore.
			randomAccessFile.seek(location);
		}catch(IOException e){
			throw wrapIOException(e);
		}
	}
	
	public int read(byte[]b,int offset,int length)throws SQLException{
		try{
			return randomAccessFile.read(b,offset,length);
		}catch(IOException e){
			throw wrapIOException(e);
		}
	}
	
	public void write(byte[]b,int offset,int length)throws SQLException{					
		try{
			randomAccessFile.write(b,offset,length);
		}catch(IOException e){
			throw wrapIOException(e);
		}
	}
	
	protected void setLength(long newLength)throws SQLException{
		try{
			setFileLength(randomAccessFile, newLength);
		}catch(IOException e){
			throw wrapIOException(e);
		}
	}
	
	protected static final void setFileLength(RandomAccessFile randomAccessFile, long newLength)throws IOException{
		randomAccessFile.setLength(newLength);
	}
	
	protected long length()throws SQLException{
		try{
			return randomAccessFile.length();
		}catch(IOException e){
			throw wrapIOException(e);
		}
	}
	
	/**
	 * Only offset reaches the lock table; size and shared go only into the returned LockedRegion.
	 * A NullPointerException, as when close clears the lock table after the closed check, is
	 * reported as the closed-file error.
	 */
	public LockHandle lockRange(Object src, long offset, long size, boolean shared,int wait)throws SQLException{
		synchronized(lock){
			if(randomAccessFile==null)throw SQLState.SQLException(
					"Failed to access file "
						+this.name+" for it has been closed.",
					393216
			);
		}
		try{
			if(!this.lockTable.acquire(offset, wait))
				throw SQLState.SQLException(
						"Failed to lock the data region["+offset+","+(offset+size)+"] of "+this.name,
						721152
			);
			return new LockedRegion(src,this,offset,size,shared);
		}catch(NullPointerException npe){
			throw SQLState.SQLException(
					"Failed to access file "
						+this.name+" for it has been closed.",
					393216
				);			
		}
	}
	
	protected void unlockRange(long offset,long size)throws SQLException{
		synchronized(lock){
			if(randomAccessFile==null)throw SQLState.SQLException(
					"Failed to access file "
						+this.name+" for it has been closed.",
					393216
			);
			// Released by offset alone, so it must be the same offset that was passed to
			// lockRange.
			this.lockTable.release(offset);
		}
	}
	
	public boolean isRangeFree(long offset,long size,boolean shared)throws SQLException{
		synchronized(lock){
			if(randomAccessFile==null)throw SQLState.SQLException(
					"Failed to access file "
						+this.name+" for it has been closed.",
					393216
			);
			return this.lockTable.removeLock(offset);
		}
	}
}
