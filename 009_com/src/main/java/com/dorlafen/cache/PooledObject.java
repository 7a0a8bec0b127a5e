/*
 * Base for objects kept in a KeyedPool under a key and guarded by a LockState. The constructor
 * takes the lock in the given mode through seek; setRange releases flags and, once the lock is
 * idle, onReleased hands the object back to its pool, which subclasses may override.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public abstract class PooledObject implements FileHandle
{
    private String description=null;
	protected String key = null;
	protected LockState lock = null;
	protected abstract KeyedPool getPool();
	public String getDescription(){return description;}

    @Override
    public StringBuffer appendTo(StringBuffer sb)
    {
    	return sb.append(key);
    }
    
    protected String describeType()
    {
    	return "object";
    }
	public PooledObject(String key, String description, int mode, int flags) throws SQLException
	{
		this.key = key;
		this.description = description;
		this.lock = new LockState(flags);
		// seek runs checkOpen before locking, so the constructor can throw whatever seek throws.
		seek(mode);	
	}
	@Override
	protected void finalize() throws SQLException
	{
		if (!isOpen())
		{
			// getPool may return null; both here and in returnToPool a null pool is skipped.
			KeyedPool pool = getPool();
			if (pool != null) pool.remove(this, false);
		}
	}
	public void checkOpen()  throws SQLException
	{
		if (lock.isShutdown()) 
			throw com.dorlafen.global.ErrorFactory.create("Failed to access " + describeType() + " " + description + " for it has been closed.", 393216);
	}	
	@Override
	public void seek(int mode) throws SQLException
	{
		checkOpen();
		try{
			lock.acquire(mode);
		}catch (InterruptedException e){
			throw com.dorlafen.global.ErrorFactory.create("Failed to acquire " + describeType() + " " + description,  e, 721152);
		}
	}
	
	/**
	 * Synchronized so the release and the idle check happen together; a null lock skips both.
	 */
	@Override
	public synchronized void setRange(int flags,int type) throws SQLException
	{
		if(lock!=null){
			lock.release(flags); 
			if(lock.isIdle()){
				onReleased(type);
			}
		}
	}
	
	protected void onReleased(int type)  throws SQLException
	{
		returnToPool();	
	}
	
	protected void returnToPool()  throws SQLException
	{
		KeyedPool pool = getPool();
		if (pool != null) pool.release(key, this);				
	}
	
	@Override
	public boolean isOpen()
	{
		return lock.isShutdown();
	}
	@Override
	public void rollback()
	{
		lock.reset();
	}
	
	@Override
	public boolean isClosed()
	{
		return lock.isIdle();
	}
	
	/**
	 * Checks openness first; an interrupted level change becomes error 721152.
	 */
	public void changeLockLevel(int from, int to) throws SQLException
	{
		checkOpen();
		try{
			lock.changeLevel(from,to);
		} catch (InterruptedException e){
			throw com.dorlafen.global.ErrorFactory.create("Failed to change lock level",  e, 721152);
		}
	}
	@Override
	public Object getValue()
	{
		return null;
	}
}
