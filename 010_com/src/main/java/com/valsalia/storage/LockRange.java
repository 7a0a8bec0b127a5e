package com.valsalia.storage;

/**
 * A locked byte range given by its lock type, offset and length.
 * Only ranges of lock type 61 ('=') can be extended.
 */

public class LockRange
{
	byte lockType;
	long offset, length;
	boolean shared;
	public long getLength()
	{
		return length;
	}
	/**
	 * Grows this range only when its type is 61 and the new range starts exactly at its end; e.g.
	 * offset 100, length 50 absorbs (150, 10) to length 60.
	 */
	public boolean extend(long off, long len)
	{
		if (lockType==61 && offset+length==off)
		{
			length+=len;
			return true;
		}
		else
			return false;
	}
	public LockRange(long off, long len)
	{
		this((byte) 61, off, len, false);
	}
	public LockRange(byte type, long off, long len, boolean shared)
	{
		lockType = type;
		offset = off;
		length = len;
		this.shared = shared;
	}
}
