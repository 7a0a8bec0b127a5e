/*
 * Shares one inner LockHandle among holders, counting retains and closing the inner handle on the
 * last close.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class RefCountedLock extends LockHandle
{
	LockHandle inner;
	ObjectPool owner;
	int        refCount = 0;
	
	protected RefCountedLock( LockHandle h, ObjectPool owner )
	{
		super( h.getHandle() );
		this.inner = h;
		this.owner = owner;
		this.retain();
	}
	public long getOffset()
	{
		return inner.getOffset();
	}

	public long getLength()
	{
		return inner.getLength();
	}
	
	protected void retain()
	{
		refCount++;
	}
	protected void close()
	 throws SQLException
	{
		refCount--;
		// At zero the lock leaves its pool before the inner handle is released.
		if(refCount<=0)
		{
			owner.release(this);
			inner.close();
		}
	}
}
