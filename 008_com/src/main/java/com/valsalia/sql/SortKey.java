package com.valsalia.sql;

import java.sql.SQLException;

/*
** A key value that is ordered by its key and receives the row ids sharing that value.
*/

public abstract class SortKey implements com.dorlafen.global.LongCallback, Comparable
{
	public Object	key;

	protected							SortKey		(Object key)
	{
		this.key	= key;
	}

	@Override
	public int							compareTo	(Object other)
	{
		// Compares by key against either another SortKey or a raw value. A comparison error is
		// printed and ranks this key as greater.
		if (other instanceof SortKey)
			other = ((SortKey) other).key;
			
		try
		{
			return				com.dorlafen.global.ArrayUtil.compareValues (key, other, null);
		}
		catch (SQLException e)
		{
			System.err.println (e);
			return				1;
		}
	}

	public abstract void	setPosition	(long rowid);
}
