/*
 * Holds what one query opens (cursors, a cache map and filter expressions) so that release can
 * drop them together. release closes the cursors in the given order, clears the cache, releases
 * each expression and forgets the connection, and finalize runs it with -1. closeCursors only
 * flushes the writable cursors and leaves them open.
 */
package com.valsalia.sql;

import com.dorlafen.msg.ConnectionInfo;
import com.valsalia.expression.Filter;

/*
** Resources created by a query are referenced by this class.
*/
class QueryResources	{

	protected	transient	boolean closed;

	protected		BaseTable cursors[];

	protected		CacheSlot		  statement;

	protected		com.dorlafen.global.ObjectIntHashMap		  cache;

	protected		ConnectionInfo			  connection;

	protected		Filter expressions[];

	protected		com.dorlafen.global.ObjectHashMap				  resultMap;

	protected		QueryContext		  sessionContext;

	protected											  QueryResources		(ConnectionInfo connection)
	{
		this.connection = connection;
		this.cache = new com.dorlafen.global.ObjectIntHashMap (10, true);
	}

	@Override
	protected void										  finalize				()
	{
		release (-1);
	}

	/**
	 * Each part is nulled once it is released, so a second call finds nothing left to close.
	 */
	protected void										  release				(int order)
	{
		if (cursors != null)
		{
			CursorOps.closeAll (cursors, order);
			cursors = null;
		}

		if (cache != null)
		{
			cache.clear ();
			cache = null;
		}

		if (expressions != null)
		{
			for (int i = 0; i < expressions.length; ++i)
			{
				if (expressions[i] != null)
				{
					expressions[i].release (order);
					expressions[i] = null;
				}
			}
			expressions = null;
		}

		connection = null;
	}

	protected void										  closeCursors			()
	{
		if (cursors != null)
		{
			for (int i = 0; i < cursors.length; ++i)
			{
				BaseTable cursor = cursors[i];
				if (cursor instanceof WritableTable)
					((WritableTable) cursor).flush ();
			}
		}
	}
}
