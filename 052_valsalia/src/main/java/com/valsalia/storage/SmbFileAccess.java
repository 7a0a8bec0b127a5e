/*
 * Provides file storage on an SMB share through the jcifs random-access file; modes 0 to 3 open it
 * read-write and all others read-only. Region locks are kept in-process by a LockManager keyed by
 * start position, not on the share. lock guards replacing or closing raf, and a closed access is
 * recognised by raf being null.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

class SmbFileAccess extends LockedFile{
	private SmbFile smbFile=null;
	private SmbRandomAccessFile raf=null;
	private LockManager lockManager=null;

    private static String modeOf(int mode){
        switch(mode){
        case 0:
        case 1:
        case 2:
        case 3:
            return "rw";
        }
        return "r";
    }
    public SmbFileAccess(SmbFile file,int mode,int blocking) throws SQLException{
        super(file.getName(),mode,blocking);
        smbFile=file;
        try {
            raf=new SmbRandomAccessFile(file,modeOf(mode));
            lockManager=new LockManager();
        } catch (IOException e) {
            throw wrapCloseError(e);
        }
    }
    /**
     * raf is nulled even if close fails, and the other fields are cleared in every case, so later
     * lock calls report a closed file.
     */
    protected void doClose() throws SQLException{
        try{
            synchronized(lock){
                if(raf!=null){
                    try {
                        raf.close();
                    } finally{
                        raf=null;
                    }
                }
            }
        } catch (IOException e) {
            throw wrapCloseError(e);
        } finally{
            smbFile=null;
            semaphore=null;
            lockManager=null;
        }
    }
    /**
     * Changing mode reopens the file under lock between beginOp and endOp; mode is updated only
     * after the reopen succeeds.
     */
    public void setMode(int mode) throws SQLException{
        if(this.mode==mode) return;
        beginOp();
        try{
            synchronized(lock){
                raf.close();
                raf=null;
                raf=new SmbRandomAccessFile(smbFile,modeOf(mode));
            }
            this.mode=mode;
        }catch(IOException e){
            throw wrapCloseError(e);
        }finally{
            endOp();
        }
    }

    public void seek(long offset) throws SQLException{
        try {
            raf.seek(offset);
        } catch (IOException e) {
            throw wrapCloseError(e);
        }
    }
    /**
     * Returns the count from the underlying read; seek, read and write run without taking lock.
     */
    public int read(byte[] arr,int offset,int len) throws SQLException{
        try {
            return raf.read(arr,offset,len);
        } catch (IOException e) {
            throw wrapCloseError(e);
        }
    }
    public void write(byte[] arr,int offset,int len) throws SQLException{
        try {
            raf.write(arr,offset,len);
        } catch (IOException e) {
            throw wrapCloseError(e);
        }
    }

	protected void setLength(long length) throws SQLException{
        try {
            raf.setLength(length);
        } catch (IOException e) {
            throw wrapCloseError(e);
        }
	}

    protected long length() throws SQLException{
        try {
            return raf.length();
        } catch (IOException e) {
            throw wrapCloseError(e);
        }
    }

	/**
	 * Waits up to timeout for the lock at position; length and shared only go into the message and
	 * the returned RangeHandle.
	 */
	public Handle lockRegion(Object opener,long position,long length,boolean shared,int timeout) throws SQLException{
		synchronized(lock){
			if(raf==null){
				throw SQLState.SQLException(new StringBuffer().append("Failed to access file ")
						.append(name)
						.append(" for it has been closed.").toString(),
						  393216);
			}
		}
		try{
			if(!lockManager.acquire(position,timeout)){
				throw SQLState.SQLException(new StringBuffer().append("Failed to lock the data region[").append(position).append(',')
											.append(position+length).append("] of ").append(name).toString(), 721152);
			}
			return new RangeHandle(opener,this,position,length,shared);
		}catch(NullPointerException e){
			throw SQLState.SQLException(new StringBuffer().append("Failed to access file ")
										.append(name)
										.append(" for it has been closed.").toString(),
										  393216);
		}
	}
	/**
	 * Releases by position alone, so length is ignored.
	 */
	protected void unlockRegion(long position,long length) throws SQLException{
		synchronized(lock){
			if(raf==null){
				throw SQLState.SQLException(new StringBuffer().append("Failed to access file ")
										.append(name)
										.append(" for it has been closed.").toString(),
										  393216);
			}
			lockManager.release(position);
		}
	}
	public boolean isRegionLocked(long position,long length,boolean shared) throws SQLException{
		synchronized(lock){
			if(raf==null){
				throw SQLState.SQLException(new StringBuffer().append("Failed to access file ")
						.append(name)
						.append(" for it has been closed.").toString(),
						  393216);
			}
			// The answer is whatever the lock manager's remove returns for position; length and
			// shared are not consulted.
			return lockManager.remove(position);
		}
	}
}
