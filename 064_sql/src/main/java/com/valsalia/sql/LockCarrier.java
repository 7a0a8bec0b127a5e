package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;

/**
 * A lock on a changed record with what it protects: the record's position, its data and key, and
 * how long the change may wait.
 */
public abstract class LockCarrier {
	public LockHandle lock;
	public int position;
	public byte[] data;
	public byte[] keyData;
	public int joinTag;
	public int timeout;
	public String description;
}
