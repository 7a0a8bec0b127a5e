/*
 * Lays pending keyed rows held by a StatementCache over the rows of a KeyFactory. While a filter
 * is set and not empty, the row count is the cache's maximum size, pending values replace stored
 * values for matching keys, keys the cache contains are removed from stripes, and query columns
 * are rebuilt to exclude changed keys and include pending rows that match the clause. unregister
 * and unregisterAll hand the entry back to the cache, drop it and add this factory again as a
 * listener on the engine.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

public class FilteredKeyFactory extends KeyFactory
{
	private StatementCache filter;

	public FilteredKeyFactory(RecordList source, String filename,
			ColumnMeta meta, int indexCount, FileOptions options)
	{
		super(source, filename, meta, indexCount, options);
	}

	public void register(AbstractTable2 entry)
	{
		super.register(entry);
		((AbstractTable4) entry).addListener(this);
	}

	protected void setFilter(StatementCache l)
	{
		filter = l;
	}

	protected int countRows(boolean straight) throws SQLException
	{
		if (filter == null)
			return super.countRows(straight);
		return filter.getMaxSize();
	}

	protected boolean isFilterReady()
	{
		// Ready only when the superclass is ready and there is no filter or the filter is empty.
		return super.isFilterReady() && (filter == null || filter.isEmpty());
	}

	protected Column applyFilter(Column c, RowBuffer4 b, QueryClause l,
			String path) throws SQLException
	{
		// Base keys the cache contains or has a pending key for are dropped; then each pending row
		// is loaded into b and tested against l. The column is swapped for a ByteArrayColumn only
		// when something changed.
		if (filter != null && !filter.isEmpty())
		{
			ByteArrayList list = new ByteArrayList(c.getRowCount());
			boolean p = true;
			for (c.reset(); c.advance();)
			{
				byte bytes[] = c.readBytes();
				if (filter.containsBytes(bytes))
					p = false;
				else if (filter.createKey(bytes) != null)
					p = false;
				else
					list.add(bytes);
			}

			// pending keys that still match the condition are added to the result
			for (int i = 0; i < filter.keys.size(); i++)
			{
				RowKey entry = (RowKey) filter.keys.get(i);
				// A key whose row has no values (deleted) is skipped, as the table's isNull tells.
				if (getEngine().isNull(entry.keyValues))
					continue;
				fillRow(entry, b);
				if (Evaluator.toBoolean(l, 0, path))
				{
					p = false;
					list.add(entry.keyBytes);
				}
			}

			if (!p)
				c = new ByteArrayColumn(c.name, list, c.sqlType);
		}
		return super.applyFilter(c, b, l, path);
	}

	protected void filterRows(RowBuffer4 stripe) throws SQLException
	{
		if (filter != null && !filter.isEmpty())
		{
			// Allocated only once the first contained key is found, so stripes with no such keys
			// need no array.
			boolean deleted[] = null;
			for (int i = 0; i < stripe.count; i++)
			{
				RowKey entry = filter.createKey(stripe.keys[i]);
				if (entry != null)
					stripe.setValues(i, entry.keyValues);
				if (filter.containsBytes(stripe.keys[i]))
				{
					if (deleted == null)
						deleted = new boolean[stripe.count];
					deleted[i] = true;
				}
			}

			// compact the remaining rows over the deleted ones
			if (deleted != null)
			{
				int newCount = 0;
				for (int i = 0; i < stripe.count; i++)
					if (!deleted[i])
					{
						if (newCount != i)
							stripe.setValues(newCount, stripe.values2[i]);
						newCount++;
					}

				stripe.count = newCount;
			}
		}
		super.filterRows(stripe);
	}

	public Object[] filterRow(byte bytes[], Object original[])
			throws SQLException
	{
		// When the cache holds a pending key for these bytes, its values replace original before
		// the superclass handles the row.
		if (filter != null && !filter.isEmpty())
		{
			RowKey entry = filter.createKey(bytes);
			if (entry != null)
				original = ArrayUtil.copyOf(entry.keyValues);
		}
		return super.filterRow(bytes, original);
	}

	public void unregister()
	{
		super.unregister();
		if (filter != null)
		{
			filter.returnEntry(this);
			filter = null;
			// A failure to re-register is swallowed so unregistering still completes.
			try
			{
				getEngine().addListener(this);
			} catch (SQLException se)
			{
			}
		}
	}

	public void unregisterAll()
	{
		super.unregisterAll();
		if (filter != null)
		{
			filter.returnEntry(this);
			filter = null;
			try
			{
				getEngine().addListener(this);
			} catch (SQLException se)
			{
			}
		}
	}
}
