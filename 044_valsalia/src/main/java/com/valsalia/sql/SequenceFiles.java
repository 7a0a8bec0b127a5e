/*
 * Keeps each sequence in a file whose first 39 bytes hold its settings, plus a static cache where
 * each key maps either to lockMarker, meaning some thread is working on it, or to a loaded
 * SequenceGenerator. createSequence, dropSequence and alterSequence claim a key through
 * waitForSlot, work on the file, then remove the key in a finally block. lockSequence returns a
 * cached generator or claims the key itself, loads it with loadCurrentValue and swaps the marker
 * for it. advanceSequence rewrites only the stored start value.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class SequenceFiles {
	
	private static transient com.valsalia.global.SyncHashTable cache=new com.valsalia.global.SyncHashTable(200,true);
	
	/**
	 * Compared by identity only; while it sits under a key, lockSequence and waitForSlot keep
	 * waiting.
	 */
	private static transient Object lockMarker=new Object();
	
	/**
	 * Loops until it either owns the key and publishes a freshly loaded generator in place of the
	 * marker, or finds a generator already cached. A marker means another thread is busy, so it
	 * sleeps 5 ms and retries, with no limit on attempts.
	 */
	protected static SequenceGenerator lockSequence(SequenceFunction sequence)throws SQLException{
		while(true){
			// A null result means this call just stored the marker and now owns the key.
			Object val=cache.putIfAbsent(sequence.cacheKey,lockMarker);
			if(val==null){
				try{
					com.valsalia.sql.SequenceGenerator last=new com.valsalia.sql.SequenceGenerator();
					com.valsalia.sql.SequenceFiles.loadCurrentValue(sequence,last);
					cache.put(sequence.cacheKey,last);
					return last;
				}catch(SQLException e){
					cache.put(sequence.cacheKey,null);
					throw e;
				}
			}else if(val instanceof com.valsalia.sql.SequenceGenerator)return (com.valsalia.sql.SequenceGenerator)val;
			else{// another thread holds the lock marker
				try{
					Thread.sleep(5);
				}catch(InterruptedException exc){}
			}
		}
	}
	
	/**
	 * The check and the put happen inside one synchronized block, so a key that is absent or holds
	 * a generator is taken over with lockMarker. A cached generator is displaced too, so
	 * lockSequence callers wait until the claimant removes the key. Each uninterrupted wait lowers
	 * timeout by 10: a timeout of 100 gives up after ten busy waits. A free slot is still claimed
	 * when timeout starts at zero.
	 */
	protected static final boolean waitForSlot(com.valsalia.global.SyncHashTable low,String key,int timeout){
		Object val;
		while(true){
			synchronized(low){
				val=low.get(key);
				if(val==null||val instanceof com.valsalia.sql.SequenceGenerator){low.put(key,lockMarker);return true;}
			}
			try{
				Thread.sleep(5);
				// An interrupted sleep skips this decrement and does not count toward the timeout.
				timeout-=10;
			}catch(InterruptedException exc){}
			if(timeout<=0)return false;
		}
	}
	
	/**
	 * The 39 bytes hold dataType in 4 bytes at 0. Increment, start, minValue and maxValue take 8
	 * bytes each at offsets 4, 12, 20 and 28. cacheSize takes 2 bytes at 36, and the cycle flag
	 * sits at 38.
	 */
	private static byte[] encodeHeader(SequenceOptions pi)throws SQLException{
		byte[] b=new byte[8*4+4+2+1];
		com.valsalia.global.ByteUtil.writeNumber(pi.dataType,b,0,4);
		com.valsalia.global.ByteUtil.writeNumber(pi.increment,b,4,8);
		com.valsalia.global.ByteUtil.writeNumber(pi.start,b,12,8);
		com.valsalia.global.ByteUtil.writeNumber(pi.minValue,b,20,8);
		com.valsalia.global.ByteUtil.writeNumber(pi.maxValue,b,28,8);
		com.valsalia.global.ByteUtil.writeNumber(pi.cacheSize,b,36,2);
		// New arrays are zeroed, so a non-cycling sequence leaves byte 38 at 0.
		if(pi.cycle)b[38]=0x1;
		return b;
	}
	
	private static void decodeHeader(SequenceOptions pi,byte[] b)throws SQLException{
		pi.dataType=com.valsalia.global.ByteUtil.readInt(b,0,4);
		pi.increment=com.valsalia.global.ByteUtil.readLong(b,4,8);
		pi.start=com.valsalia.global.ByteUtil.readLong(b,12,8);
		pi.minValue=com.valsalia.global.ByteUtil.readLong(b,20,8);
		pi.maxValue=com.valsalia.global.ByteUtil.readLong(b,28,8);
		pi.cacheSize=com.valsalia.global.ByteUtil.readInt(b,36,2);
		// A stored cacheSize of zero or less reads as 1, so a header decoded and re-encoded
		// afterwards stores 1.
		if(pi.cacheSize<=0)pi.cacheSize=1;
		pi.cycle=(b[38]==0x0)?false:true;
	}

	protected static com.valsalia.concurrent.DbFile sequenceFile(BaseConnection cn,com.valsalia.sql.common.QualifiedName name){
		return BaseConnection.createDbFile(cn,cn.getConnectionInfo().defaultDir,name,true,"SEQ",true);
	}
	
	/**
	 * Returns 1 after creating the file. Returns 0 when the file already exists and exists is
	 * true. An existing file with exists false, or a directory with that name, throws.
	 */
	protected static int createSequence(BaseConnection cn,boolean exists,com.valsalia.sql.common.QualifiedName name,com.valsalia.global.IntObjectMap options)throws SQLException{
		SequenceOptions pi=SequenceOptions.parse(options);
		DbFile f=sequenceFile(cn,name);
		if(DbFile.existsIn(f,cn.getDatabaseType())){
			if(DbFile.isFileIn(f,cn.getDatabaseType())){
				if(exists)return 0;
				throw SQLState.SQLException("Failed to create sequence "+f+" because it exists."
										,786694);
			}else{
				throw SQLState.SQLException("Failed to create sequence "+f+" because there is a directory with the same name."
										,245760);
			}
		}else{
			String lockKey=Table.cacheKey(f,cn.getDatabaseType());
			boolean locked=false;
			try{
				if(locked=waitForSlot(cache,lockKey,cn.getConnectionInfo().lockTimeout)){
					// The file is created first and then reopened to write the header at offset 0.
					// The finally block closes the handle even if the write fails.
					DbFile.writeAll(f,null,cn.getDatabaseType(),cn.getConnectionInfo());
					com.valsalia.concurrent.FileAccessBase fh=DbFile.openAccess(f,1,cn.getDatabaseType(),new com.valsalia.global.ConnectionConfig(0,null,null,null));
					//write table header
					try{
						fh.writeAt(0L,encodeHeader(pi));
					}finally{
						fh.close();
						fh=null;
					}	
					return 1;
				}else throw SQLState.SQLException("Failed to create sequence "+f
										+" because it's open."
										,4097);
			}finally{
				// Once claimed, the key is removed whether the work succeeded or threw.
				if(locked)cache.remove(lockKey);
			}
		}
	}
	
    /**
     * Returns 0 for a missing file when exists is true. Deletes the file and returns 1 once the
     * key is claimed. Refuses a directory.
     */
    protected final static int dropSequence(BaseConnection cn,boolean exists,com.valsalia.sql.common.QualifiedName tableName)throws SQLException{
    	DbFile f=sequenceFile(cn,tableName);
    	if(!DbFile.existsIn(f,cn.getDatabaseType())){
    		if(exists)return 0;
    		throw SQLState.SQLException("Failed to drop sequence "+f
										+" because it doesn't exist."
										,212992);
    	}else{
    		if(DbFile.isFileIn(f,cn.getDatabaseType())){
    			String lockKey=Table.cacheKey(f,cn.getDatabaseType());
    			boolean locked=false;
    			try{
    				if(locked=waitForSlot(cache,lockKey,cn.getConnectionInfo().lockTimeout)){
	    				DbFile.deleteFile(f);
    					return 1;
    				}else throw SQLState.SQLException("Failed to drop sequence "+f
										+" because it's open."
										,4097);
		    	}finally{
    				if(locked)cache.remove(lockKey);
    			}
    		}else throw SQLState.SQLException("Failed to drop sequence "+f
										+" because it is a directory, not a file."
										,212992);
    	}
	}
	
	/**
	 * Alter sequence
	 */
    protected static int alterSequence(BaseConnection cn,com.valsalia.sql.common.QualifiedName tableName,com.valsalia.global.IntObjectMap options)throws SQLException{
		// Only an existing plain file can be altered; a directory and a missing path raise
		// different errors.
		DbFile f=sequenceFile(cn,tableName);
		if(DbFile.isFileIn(f,cn.getDatabaseType())){
			String lockKey=Table.cacheKey(f,cn.getDatabaseType());
		    boolean locked=false;
		    try{
		    	if(locked=waitForSlot(cache,lockKey,cn.getConnectionInfo().lockTimeout)){
			    	com.valsalia.concurrent.FileAccessBase fh=DbFile.openAccess(f,1,cn.getDatabaseType(),new com.valsalia.global.ConnectionConfig(0,null,null,null));
					try{
						int len=8*4+4+2+1;//39
						byte[] b=new byte[len];
			            if(fh.readInto(0L,b)<len)
			            	throw SQLState.SQLException("An invalid sequence file",
			            							147456);
			            SequenceOptions pi=new SequenceOptions();
			            decodeHeader(pi,b);
			            // The options are applied over the settings read from disk rather than
			            // over defaults, and then the whole header is written back.
			            SequenceOptions.applyOptions(pi,options);
						fh.writeAt(0L,encodeHeader(pi));
					}finally{
						fh.close();
						fh=null;
					}
					return 1;
		    	}else throw SQLState.SQLException("Failed to alter sequence "+f
										+" because it's open."
										,4097);
		    }finally{
		    	if(locked)cache.remove(lockKey);
		    }
		}else if(DbFile.isDirectoryIn(f,cn.getDatabaseType()))throw SQLState.SQLException("Failed to alter sequence "+f
										+" because there is a directory with the same name."
										,245760);
		else throw SQLState.SQLException("Failed to alter sequence "+f+" because it doesn't exist."
											,786694);
	}
		
	/**
	 * Reads the header without claiming any key. Sets sequenceKind to the stored dataType and
	 * currentValue to what SequenceGenerator.toNumber derives from the stored settings.
	 * pi.cacheSize is passed where the other methods pass the database type.
	 */
	protected static void loadCurrentValue(SequenceFunction pi,SequenceGenerator last)throws SQLException{
		if(DbFile.isFileIn(pi.cache,pi.cacheSize)){
			com.valsalia.concurrent.FileAccessBase fh=DbFile.openAccess(pi.cache,1,pi.cacheSize,new com.valsalia.global.ConnectionConfig(0,null,null,null));
            try{
	            int len=8*4+4+2+1;//39
				byte[] b=new byte[len];
	            // A read shorter than the 39-byte header marks the file as invalid.
	            if(fh.readInto(0L,b)<len)
               	throw SQLState.SQLException("An invalid sequence file",147456);
	            SequenceOptions tmp=new SequenceOptions();
	            decodeHeader(tmp,b);
	            last.sequenceKind=tmp.dataType;
	            last.currentValue=SequenceGenerator.toNumber(tmp);
            }finally{
               fh.close();
               fh=null;
            }
        }else{
        	if(DbFile.isDirectoryIn(pi.cache,pi.cacheSize))
        		throw SQLState.SQLException("Failed to get current sequence "+pi.cache
										+" because there is a directory with the same name."
										,245760);
        	else throw SQLState.SQLException("Failed to get current sequence "+pi.cache+" because it doesn't exist."
											,786694);
        }
        return;
	}
	
	/**
	 * The header is decoded and handed to last.advance, and whatever tmp.start then holds is
	 * persisted as the stored start.
	 */
	protected static void advanceSequence(SequenceFunction pi,SequenceGenerator last)throws SQLException{
		if(DbFile.isFileIn(pi.cache,pi.cacheSize)){
			com.valsalia.concurrent.FileAccessBase fh=DbFile.openAccess(pi.cache,1,pi.cacheSize,new com.valsalia.global.ConnectionConfig(0,null,null,null));
            try{
	            int len=8*4+4+2+1;//39
				byte[] b=new byte[len];
	            if(fh.readInto(0L,b)<len)
               		throw SQLState.SQLException("An invalid sequence file"
               								,147456);
	            SequenceOptions tmp=new SequenceOptions();
	            decodeHeader(tmp,b);
	            last.sequenceKind=tmp.dataType;
	            last.advance(tmp);
	            // Only bytes 12 to 19 are rewritten, so increment, bounds, cache size and cycle
	            // flag stay as read.
	            com.valsalia.global.ByteUtil.writeNumber(tmp.start,b,12,8);
	            fh.writeAtRange(12L,b,12,8);//write tmp.start
            }finally{
               fh.close();
               fh=null;
            }
        }else{
        	if(DbFile.isDirectoryIn(pi.cache,pi.cacheSize))
        		throw SQLState.SQLException("Failed to get sequence "+pi.cache
										+" because there is a directory with the same name."
										,245760);
        	else throw SQLState.SQLException("Failed to get sequence "+pi.cache+" because it doesn't exist."
											,786694);
        }
        return;
	}
}
