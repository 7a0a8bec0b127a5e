/*
 * Pooled handle on a compressed file: open takes an instance from a KeyedPool shared by the whole
 * class, initReader attaches an ArchiveState from ArchiveFile, and setMode and getBuffer delegate
 * to that reader until closeReader releases it.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public class CompressFile extends SessionCleanup
{
	private static transient KeyedPool pool = new KeyedPool(new DefaultValueFactory());
	protected ArchiveState reader;

	@Override
	protected String describeType()
	{
		return "compress file";
	}
		
	protected CompressFile(String path, VirtualFile vf, int type, int mode, CacheConfig config) throws SQLException
	{
		super(path,vf,type,mode,config,config.sessionOption);
		init(type,config);
	}

	@Override
	protected KeyedPool getPool()
	{
		return pool;
	}
	

	protected static final void clearPool()
	{
		pool.clear();
	}	

	public static final CompressFile open(VirtualFile vf) throws SQLException
	{
		// Mode 4096 is appended to the key as the single char U+1000, so pool keys differ only by
		// file prefix.
		int mode = 4096;
		int timeoutMs = defaultTimeout;
		// the pool key is the prefix followed by the mode as a single character
		String key = vf.getPrefix() + (char) mode ;
		Object obj = pool.acquire(key,mode, vf, timeoutMs, vf.getOptions());
		// The pool returns the TIMEOUT marker instead of throwing; it is turned into error 721152
		// here.
		if (obj == com.dorlafen.global.SqlTokenConstants.TIMEOUT)
		{
			throw com.dorlafen.global.ErrorFactory.create("Timeout Interrupted Exception: beyond "+vf.getOptions().timeoutMillis+" msecs to open a database of " + vf.getBaseName() + ".",  721152);
		}
		return (CompressFile) obj;
	}
	
	@Override
	protected void initReader(int type, CacheConfig config) throws SQLException
	{
		reader = ArchiveFile.open(sourceFile);
	}
	
	@Override
	public synchronized void setMode(int mode)  throws SQLException
	{
		checkOpen();
		if(reader!=null)reader.setMode(mode);
	}
	
	@Override
	public void closeReader()  throws SQLException
	{
		try {	
			// state is 4 while the reader is released and goes back to 1 afterwards even if
			// release throws; reader is cleared either way.
			state = 4;
			if (reader!=null){
				try{
					reader.release();
				}finally{
					reader = null;
				}
			}
		} finally {
			state = 1;
		}
		
	}	
	
	public com.dorlafen.global.ObjectArrayList getBuffer()
	{
		return reader.buffer;
	}
	
}
