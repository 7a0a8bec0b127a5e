/*
 * Keeps the row ids that share one sort key: onValue adds a row and setPosition removes one. The
 * static helpers copy or merge a key's rows into a list. They read a SourceRowKey's source and
 * otherwise cast to RowIdKey, so any other SortKey kind fails with ClassCastException.
 */
package com.valsalia.sql;

/*
** A sort key that keeps the row ids sharing its value.
*/
public class RowIdKey extends SortKey {

	com.dorlafen.global.LongArrayList				rowIds = new com.dorlafen.global.LongArrayList(2L);

	public						RowIdKey	(Object key, long rowid)
	{
		super (key);
		rowIds.onValue (rowid);
	}

	@Override
	public void					onValue		(long row)
	{
		rowIds.onValue (row);
	}

	@Override
	public void					setPosition	(long row)
	{
		rowIds.removeValue (row);
	}

	public static final void	copyRowIds	(com.dorlafen.global.LongArrayList arrayToFill, SortKey source)
	{
		if (source instanceof SourceRowKey)
			((SourceRowKey) source).source.copyTo (arrayToFill);
		else
			arrayToFill.appendAll (((RowIdKey) source).rowIds);
	}

	public static final void	unionRowIds	(com.dorlafen.global.LongArrayList arrayToFill, SortKey source)
	{
		if (source instanceof SourceRowKey)
			((SourceRowKey) source).source.forEachValue ((com.dorlafen.global.LongCallback) arrayToFill);
		else
			arrayToFill.addFirstOf (((RowIdKey) source).rowIds);
	}
}
