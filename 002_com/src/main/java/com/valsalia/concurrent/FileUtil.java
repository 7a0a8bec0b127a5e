/*
 * OpenFile subclass that backs the ChunkBuffer operations with a RandomAccessFile, opened
 * read-write for modes 0 to 3 and read-only otherwise. The mutex guards swapping and closing raf.
 * Region locks go to a RangeLockTable keyed only by start offset. closeStorage clears the file,
 * raf, accessGate and the lock table, after which the region-lock methods report the file as
 * closed.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

class FileUtil extends OpenFile{
	private File file=null;
	private RandomAccessFile raf=null;
	private RangeLockTable regionLocks=null;
	private static String modeFor(int mode){
		String type;
		switch(mode){
		case 0:
		case 1:
		case 2:
		case 3:
			type="rw";
			break;
		default:
			type="r";
		}
		return(type);
	}
	public FileUtil(String fullName,File file,int mode,int cachePageSize)throws SQLException{
		super(fullName,mode,cachePageSize);
		this.file=file;
		try{
			this.raf=new RandomAccessFile(file,modeFor(mode));
			regionLocks=new RangeLockTable();
		}catch(IOException e){
			throw toSQLException(e);
		}
	}
	protected void closeStorage()throws SQLException{
		try{
			synchronized(mutex){
				if(this.raf!=null){
					try{
						raf.close();
					}finally{
						raf=null;
					}
				}
			}
		}catch(IOException e){
			throw toSQLException(e);
		}finally{
			// These fields are cleared even when closing raf throws, so a failed close still
			// detaches the object from its file.
			this.file=null;
			accessGate=null;
			regionLocks=null;
		}
	}
	public void changeMode(int mode)throws SQLException{
		if(this.mode==mode){
			return;
		}
		lockAccess();
		try{
			synchronized(mutex){
				// The new handle is opened before the old one is closed, so a failed open leaves
				// the current file in place. The swap to the new handle still happens if closing
				// the old one throws.
				RandomAccessFile newRaf=new RandomAccessFile(file,modeFor(mode));
				try{
					raf.close();
				}finally{
					raf=newRaf;
				}
			}
			this.mode=mode;
		}catch(IOException e){
			throw toSQLException(e);
		}finally{
			unlockAccess();
		}
	}
	public void seek(long pos)throws SQLException{
		try{
			raf.seek(pos);
		}catch(IOException e){
			throw toSQLException(e);
		}
	}
	public int readRaw(byte[] buf,int pos,int len)throws SQLException{
		try{
			return raf.read(buf, pos, len);
		}catch(IOException e){
			throw toSQLException(e);
		}
	}
	public void writeRaw(byte[] buf,int pos,int len)throws SQLException{
		try{
			raf.write(buf,pos,len);
		}catch(IOException e){
			throw toSQLException(e);
		}
	}
	protected void truncate(long size)throws SQLException{
		try{
			setFileLength(raf,size);
		}catch(IOException e){
			throw toSQLException(e);
		}
	}
	protected static final void setFileLength(RandomAccessFile raf,long size)throws IOException{
		raf.setLength(size);
	}
	protected long fileLength()throws SQLException{
		try{
			return(raf.length());
		}catch(IOException e){
			throw toSQLException(e);
		}
	}
	/**
	 * Only the start offset reaches the lock table; size and exclusive are passed on to the
	 * RangeLock alone. The table is used outside the mutex, so a concurrent close that nulls it
	 * shows up as a NullPointerException, which is reported as a closed file.
	 */
	public ResourceHandle lockRegion(Object holder,long start,long size,boolean exclusive,int timeout)throws SQLException{
		synchronized(mutex){
			if(raf==null){
				throw ErrorFactory.create("Failed to access file "+name+" for it has been closed.",393216);
			}
		}
		try{
			if(!regionLocks.acquire(start,timeout)){
				throw ErrorFactory.create("Failed to lock the data region["+start+","+(start+size)+"] of "+name,721152);
			}
			return(new RangeLock(holder,this,start,size,exclusive));
		}catch(NullPointerException e){
			throw ErrorFactory.create("Failed to access file "+name+" for it has been closed.",393216);
		}
	}
	protected void unlockRegion(long offset,long size)throws SQLException{
		synchronized(mutex){
			if(raf==null){
				throw ErrorFactory.create("Failed to access file "+name+" for it has been closed.",393216);
			}
			regionLocks.release(offset);
		}
	}
	/**
	 * Answers by start offset alone; size and exclusive are not consulted.
	 */
	public boolean isRegionLocked(long offset,long size,boolean exclusive)throws SQLException{
		synchronized(mutex){
			if(raf==null){
				throw ErrorFactory.create("Failed to access file "+name+" for it has been closed.",393216);
			}
			return(regionLocks.isLocked(offset));
		}
	}
}
