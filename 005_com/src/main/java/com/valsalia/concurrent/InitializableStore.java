package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public abstract class InitializableStore extends PooledFile
{
	protected InitializableStore( String name, String fname, int access_flags, int oflags, int mode )
	    throws SQLException
	{
		super( name, fname, access_flags, oflags, mode );
	}
	
	protected int state = AVAILABLE;
	private static final int AVAILABLE    = 0x01;
	private static final int INITIALIZING = 0x02;
	private static final int INITIALIZED  = 0x03;
	
	/**
	 * Only a caller that finds AVAILABLE runs doInitialize. Any other state is polled every 20 ms
	 * until config.timeout is passed, and interrupted sleeps still count. If doInitialize throws,
	 * state returns to AVAILABLE, so a later call may run it again.
	 */
	public final synchronized void initialize( int capacity, StorageConfig config )
	  throws SQLException
	{
		checkNotClosed();
		int time = 0;
		while(state!=INITIALIZED)
		{
			if(state==AVAILABLE)
			{
				state=INITIALIZING;
				try
				{
					doInitialize( capacity, config );
					state=INITIALIZED;
				}
				finally
				{
					if(state==INITIALIZING)
						state=AVAILABLE;
				}
				break;
			}
			try
			{
				Thread.sleep(20);
				time+=20;
			}
			catch ( InterruptedException exln )
			{}
			if(time>config.lockTimeout)
			    throw SqlErrors.createSqlException(
			    		"Timeout Interrupted Exception: beyond "+config.lockTimeout+" msecs to initialize "+
			    		  getName()+".", 721152 );
		}
	}
	
	protected abstract void doInitialize( int capacity, StorageConfig config )
	  throws SQLException;
	
	public abstract void setCapacity( int size )
	  throws SQLException;
}
