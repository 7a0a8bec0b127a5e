/*
 * Resource opened under a parent LockedResource. Construction calls setIsolation on the parent
 * with the open mode. close resets that mode's level to 0 once, then drops the parent.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class NestedStorage extends LockedResource
{

	private ObjectCache context;

	public LockedResource getParent()
	{
		return parent;
	}

	private LockedResource parent;
	private int parentIndex;

	public NestedStorage(ObjectCache pool, LockedResource parent,
			String parentURL, String url, int openMode, int cacheSize)
			throws SQLException
	{
		super(parentURL, url, openMode, cacheSize);
		this.context = pool;
		this.parent = parent;
		this.parentIndex = openMode;
		parent.setIsolation(parentIndex);
	}

	protected ObjectCache getPool()
	{
		return context;
	}

	public void close() throws SQLException
	{
		if (parent != null)
		{
			parent.setLevel(parentIndex, 0);
		}
		parent = null;
	}
}
