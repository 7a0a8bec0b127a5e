/*
 * Exposes a LockableFile opened over a SharedFile as positioned storage: seek, read, write,
 * truncate and size delegate straight to it, and IOExceptions become SQLExceptions through
 * toSqlException. Closing and mode changes replace accessFile under lock. The region-lock methods
 * first check under that lock that the file is still open and report a closed file with the same
 * error. A successful lockRegion returns a LazyRange bound to this stream.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

class FileBackedStream extends AbstractStorage{
    private SharedFile storage=null;
    private LockableFile accessFile=null;
    private static String modeFor(int mode){
        switch(mode){
            case 0:
            case 2:
                return "w";
            case 1:
            case 3:
                return "rw";
        }
        return "r";
    }
    public FileBackedStream(String path,SharedFile storage,int mode,int options)
    		throws SQLException{
        super(path,mode,options);
        this.storage=storage;
        try{
            accessFile=new LockableFile(storage,mode);
        }catch(IOException e){
            throw toSqlException(e);
        }
    }
    protected void closeStream() throws SQLException{
    	try{
	    	synchronized(lock){
	    		// accessFile is cleared even if close throws, so a second close does nothing and
	    		// the other methods see the stream as closed.
	    		if (accessFile!=null){
		    		try{
			    		accessFile.close();
		    		}finally{
		    			accessFile=null;
		    		}
		    	}
		    }
    	}catch(IOException e){
            throw toSqlException(e);
    	}finally{
    		storage=null;
	    	permitGate=null;
    	}
    }
    public void setMode(int mode) throws SQLException{
    	// Reopens the file only when the mode really changes, between beginOp and endOp, and
    	// records the new mode after the reopen succeeded.
    	if (getMode()!=mode){
	        beginOp();
			try{
		    	synchronized(lock){
			    	accessFile.close();
			    	accessFile=null;
			        accessFile=new LockableFile(storage,mode);
		    	}
		    	setModeValue(mode);
			}catch(IOException e){
				throw toSqlException(e);
			}finally{
		        endOp();
			}
    	}
    }
    public void seek(long position) throws SQLException{
        try{
        	accessFile.seek(position);
        }catch(IOException e){
            throw toSqlException(e);
        }
    }
    public int read(byte b[],int off,int len) throws SQLException{
        try{
            return accessFile.read(b,off,len);
        }catch(IOException e){
            throw toSqlException(e);
        }
    }
    public void write(byte b[],int off,int len) throws SQLException{
        try{
        	accessFile.write(b,off,len);
        }catch(IOException e){
            throw toSqlException(e);
        }
    }
    protected void truncate(long length) throws SQLException{
        try{
        	accessFile.setLength(length);
        }catch(IOException e){
            throw toSqlException(e);
        }
    }
    protected long rawSize() throws SQLException{
        try{
        	return accessFile.length();
        }catch(IOException e){
            throw toSqlException(e);
        }
    }
    public RangeLock lockRegion(Object listener,long start,long length,
    							   boolean shared,int timeout) throws SQLException{
    	try{
	        synchronized(lock){
	            if (accessFile==null)
	                throw ErrorFactory.createException("Failed to access file "+name
	                	+" for it has been closed.",393216);
	        }
	        // The lock request runs outside the monitor, so waiting up to timeout does not hold
	        // lock.
	        try{
	            if (!accessFile.lock(start,length,shared,timeout))
	                throw ErrorFactory.createException("Failed to lock the data region[" +
	                	start+","+(start+length)+"] of "+name,721152);
	        }catch(NullPointerException e){ // 可能accessFile被并发地赋值为null
	            throw ErrorFactory.createException("Failed to access file "+name
	            	+" for it has been closed.",393216);
	        }
	        // Reached only after the region was locked; a false result from lock throws instead.
	        return new LazyRange(listener,this,start,length,shared);
    	}catch(IOException e){
    		throw toSqlException(e);
    	}
    }
    protected void unlockRegion(long start,long length) throws SQLException{
    	try{
	        synchronized(lock){
	            if (accessFile==null)
	                throw ErrorFactory.createException("Failed to access file "+name
	                	+" for it has been closed.",393216);
	            accessFile.unlock(start,length);
	        }
    	}catch(IOException e){
    		throw toSqlException(e);
    	}
    }
    public boolean isRegionLocked(long start,long length,boolean shared) throws SQLException{
    	try{
	        synchronized(lock){
	            if (accessFile==null)
	                throw ErrorFactory.createException("Failed to access file "+name
	                	+" for it has been closed.",393216);
	            // Probes by taking the lock and releasing it at once: success means no conflicting
	            // lock was held, so false; failure gives true.
	            if (accessFile.tryLock(start,length,shared)){
	                accessFile.unlock(start,length);
	                return false;
	            }
	        }
	        return true;
    	}catch(IOException e){
    		throw toSqlException(e);
    	}
    }
}
