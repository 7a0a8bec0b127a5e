/*
 * Runs a one-time initialization through doInitialize, tracks it in state, and makes later callers
 * wait for it within the database timeout.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;

/**
 * Resource that is initialized once; other callers wait until that is done.
 */
public abstract class AbstractInitializer extends SharedResource {
	// 1 = not initialized, 2 = initializing, 3 = initialized
	protected int state = 1;

	protected AbstractInitializer(String tmpFileName,
							   String username,
							   int  maxsub,
							   int maxconnection, 
								int inianetTimeout) throws SQLException {
		super(tmpFileName, username, maxsub,  maxconnection,inianetTimeout);
	}

	/**
	 * A caller that finds state 1 runs the initialization itself; one that finds state 2 sleeps in
	 * 20 ms steps. Example: with timeout 100 it throws on the sixth step, at elapsed 120. An
	 * interrupted sleep adds nothing to elapsed.
	 */
	public final synchronized void initializeWithTimeout(int mode, DatabaseInfo dbinfo) throws SQLException {
		checkOpen();
		int elapsed = 0;
		while (state != 3) {
			if (state == 1) {
				state = 2;
				doInitialize(mode, dbinfo);
				state = 3;
				break;
			}
			try {
				Thread.sleep(20);
				elapsed += 20;
			} catch (InterruptedException exp) {
			}
			if (elapsed > dbinfo.timeout) {
				throw ConversionErrors.createException("Timeout Interrupted Exception: beyond "
						+ dbinfo.timeout + " msecs to initialize "+getName()+".", 
						721152);
			}
		}
	}
	
	/**
	 * Performs the actual initialization.
	 */
	protected abstract void doInitialize(int mode, DatabaseInfo dbinfo) throws SQLException ;

	public abstract void setInitState(int state) throws SQLException;

}
