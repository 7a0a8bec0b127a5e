/*
 * Base for file-backed storages: it keeps a display name, a current access mode and a one-permit
 * TimedSemaphore that lets one caller at a time into exclusive work. Subclasses wrap that work in
 * acquireAccess and releaseAccess, and checkAccess decides whether a requested mode needs a switch
 * through setMode.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class AbstractFileStorage extends AbstractDataFile{
	protected Object lock=new Object();
	protected TimedSemaphore acquireSemaphore=null;
	protected String name=null;
	/**
	 * the internal file acess mode.
	 */
	protected int mode=6;
	
	public String toString(){
		return name;
	}
	protected AbstractFileStorage(String name,int mode,int millisWait) {
		this.name=name;
		this.mode=mode;
		this.acquireSemaphore=new TimedSemaphore(1,millisWait);
	}
	
	/**
	 * Fails once a subclass has nulled the semaphore. An interrupt during the wait gets exactly
	 * one more attempt before it is reported as an SQLException.
	 */
	protected void acquireAccess()throws SQLException{
		if(acquireSemaphore==null){
			throw SQLState.SQLException(
					"Failed to access file "
							+this.name+" for it has been closed.",
					393216
					);
		}
		try{
			acquireSemaphore.acquire();
		}catch(InterruptedException e){
			//interrupted, try once more
			try{
				acquireSemaphore.acquire();
			}catch(InterruptedException e2){
				throw SQLState.SQLException(
						e2.getMessage(),
						721152
				);								
			}
		}
	}
	
	protected void releaseAccess(){
		if(acquireSemaphore!=null)acquireSemaphore.release();
	}
	
	/**
	 * Note this method need not synchronized. It will call other methods which wll try to synchronize on 'lock'
	 */
	public boolean checkAccess(int newMode)throws SQLException{
		// Returns true only when it calls setMode. From mode 0 or 2, a request of 5 or 6 becomes 3
		// and unlisted values pass through. From 1 or 3 nothing changes. From any other mode,
		// requests 0 to 3 become 3. Example: mode 6 asked for 1 calls setMode(3).
		if(mode==newMode)return false;
		switch(mode){
		case 0:
		case 2:
			switch(newMode){
			case 0:
			case 1:
			case 2:
			case 3:return false;
			case 5:
			case 6:newMode=3;break;
			}
			setMode(newMode);
			return true;
		case 1:
		case 3:
			return false;
		default:
			switch(newMode){
			case 0:
			case 1:
			case 2:
			case 3:newMode=3;break;
			case 5:
			case 6:return false;
			}
			setMode(newMode);
			return true;
		}
	}
	
}
