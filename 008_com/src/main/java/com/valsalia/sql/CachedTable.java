package com.valsalia.sql;

import java.sql.SQLException;

/*
** CachedTable keeps an optional cache of rows, keyed by row block.
*/
public abstract class CachedTable extends BaseQuery
{
	private		  com.dorlafen.global.SizeLimitedLongCache	  rowCache;
	private static final int			  ROW_CACHE_CAPACITY	= 400;
	private		  short								  prefetchCount = 4;

	public void											  putRow				(RowData rowData)
	{
		// The cache key is the block number, rowid / getRowsPerBlock(). With 100 rows per block,
		// row 250 maps to key 2.
		if (rowCache != null)
			rowCache.put ((int) (rowData.id / getRowsPerBlock ()), rowData);
	}

	public void											  removeRow				(RowData rowData)
	{
		if (rowCache != null)
			rowCache.remove ((int) (rowData.id / getRowsPerBlock ()));
	}

	public void											  removeRowAt			(long rowid)
	{
		if (rowCache != null)
			rowCache.remove ((int) (rowid / getRowsPerBlock ()));
	}

	public void											  clearRowCache			()
	{
		if (rowCache != null)
			rowCache.clear ();
	}

	public RowData									  getCachedRow			(RowData owner, long rowIndex)
	{
		RowData p = null;
		if (rowCache != null)
		{
			p = (RowData) rowCache.get ((int) (rowIndex / getRowsPerBlock ()));
			// A cached row bound to another object with the same id is rebound to the caller's
			// owner. A different id counts as a miss.
			if (p != null && p.rowRef != owner)
			{
				if (p.rowRef.id == owner.id)
					p.rowRef = owner;
				else
					p = null;
			}
		}
		
		return				p;
	}

	/**
	** Return numbers of rows in a block. The row cache is keyed by this block.
	*/
	public abstract int									  getRowsPerBlock		();

	/**
	** Convert string to byte array according to the charset.
	*/
	public abstract byte []								  toBytes				(Object text, String charset) throws SQLException;

	/** The condition the index's rows meet; null where it takes every row. */
	public abstract Object								  getCondition			();

	/** The mode the index's condition and key expression are worked out in. */
	public abstract int									  getContext			();

	/** Locks the index for a change in the table's open mode; shared where it is only read. */
	public abstract com.dorlafen.io.CloseableHandle	  lock					(int mode, boolean shared, int timeout) throws SQLException;

	/** The row the key bytes stand for in the index; 0 where none holds them. */
	public abstract long								  find					(byte [] key) throws SQLException;

	/** The rows the index holds. */
	public abstract long								  getRowCount			() throws SQLException;

	/** The bytes of a page of the index's file. */
	public abstract int									  getPageSize			();

	/** The blocks its rows fill, getRowsPerBlock rows to a block: 250 rows at 100 a block fill 3. */
	public int											  getBlockCount			() throws SQLException
	{
		return				(int) ((getRowCount () + getRowsPerBlock () - 1) / getRowsPerBlock ());
	}

	/** The names of the columns its key is built from, in key order. */
	public String []									  getColumns			()
	{
		String [] names = new String [getColumnCount ()];
		for (int i = 0; i < names.length; i++)
			names [i] = getColumnName (i);
		return				names;
	}

	public CachedTable									  (boolean needRowCache, com.dorlafen.io.ConnectionSettings settings)
	{
		super (settings);
		// The cache exists only when requested; every cache method does nothing when it is null.
		if (needRowCache)
			rowCache = new com.dorlafen.global.SizeLimitedLongCache (553, ROW_CACHE_CAPACITY);
	}

	/**
	** Returns the prefetch count.
	*/
	public short										  getPrefetchCount		()
	{
		return				prefetchCount;
	}

	/**
	** Sets the prefetch count.
	*/
	public void											  setPrefetchCount		(short newPrefetchCount)
	{
		prefetchCount = newPrefetchCount;
	}
}
