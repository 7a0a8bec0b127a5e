/*
 * Lays a cache of pending rows from a ConnectionPoolEntry over the rows a Table reads from its
 * base. While a filter is set and its cache is not empty, the row count comes from the filter's
 * handle, fetched records are overwritten by cached ones, and query columns are rebuilt to drop
 * changed rows and add cached rows that match the condition. clearChanges and discardChanges
 * release the filter and register this cursor again as a dirty listener on the statement.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.global.BatchResult;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

public class FilteredCursor extends Table
{
	private ConnectionPoolEntry filter;

	public FilteredCursor(RecordList source, String filename,
			ColumnMeta meta, int at, FileOptions options)
	{
		super(source, filename, meta, at, options);
	}

	public void register(AbstractTable2 source)
	{
		super.register(source);
		((AbstractTable) source).addDirtyListener(this);
	}

	protected void setFilter(ConnectionPoolEntry l)
	{
		filter = l;
	}

	protected int countBaseRows(boolean strict) throws SQLException
	{
		if (filter == null)
			return super.countBaseRows(strict);
		return filter.getHandle();
	}

	protected boolean isCacheEmpty()
	{
		return super.isCacheEmpty() && (filter == null || filter.isCacheEmpty());
	}

	/**
	 * The first pass keeps base row indexes that are within the handle and have no cached
	 * replacement. The second tests each cached record against clause l by copying it into
	 * request. Only if something was dropped or added is the column replaced by a BitIndex over
	 * the list; the superclass then applies its own pass.
	 */
	protected Column applyCache(Column whole, RowDescriptor request, QueryClause l, String name) throws SQLException
	{
		if (filter != null && !filter.isCacheEmpty())
		{
			BatchResult list = new BatchResult(whole.getRowCount());
			boolean p = true;
			for (whole.reset(); whole.advance();)
			{
				int index = whole.computeValueSize();
				// For example, with a handle of 10 an index of 12 is past the filtered rows and is
				// dropped.
				if (index > filter.getHandle())
					p = false;
				else if (filter.fetchRow(index) != null)
					p = false;
				else
					list.add(index);
			}

			// cached rows that still match the condition are added to the result
			for (int i = 0; i < filter.cachedRows.size(); i++)
			{
				TypedKey entry = (TypedKey) filter.cachedRows.get(i);
				// A cached record that is empty (deleted) is skipped, as the row table's
				// applyBytes tells.
				if (getStatement().applyBytes(entry.keyBytes, 0))
					continue;
				copyRecordTo(entry, request);
				if (Evaluator.toBoolean(l, 0, name))
				{
					p = false;
					list.add(entry.type);
				}
			}

			if (!p)
				whole = new BitIndex(whole.name, list, whole.sqlType);
		}
		return super.applyCache(whole, request, l, name);
	}

	protected void loadRowData(int offset, RowDescriptor request) throws SQLException
	{
		if (filter != null && !filter.isCacheEmpty())
		{
			// Each row takes capacity bytes in request.data, so row i starts at i*length; with
			// capacity 16, row 2 starts at byte 32.
			int length = request.capacity;
			for (int i = 0; i < request.count; i++)
			{
				TypedKey entry = filter.fetchRow(offset + i);
				if (entry != null)
					System.arraycopy(entry.keyBytes, 0, request.data, i
							* length, length);
			}
		}
		// The superclass still runs afterwards with the same request.
		super.loadRowData(offset, request);
	}

	public void getRecordData(int row, byte bytes[]) throws SQLException
	{
		if (filter != null && !filter.isCacheEmpty())
		{
			TypedKey entry = filter.fetchRow(row);
			if (entry != null)
				System.arraycopy(entry.keyBytes, 0, bytes, 0, bytes.length);
		}
		super.getRecordData(row, bytes);
	}

	public void clearChanges()
	{
		super.clearChanges();
		if (filter != null)
		{
			filter.release(this);
			filter = null;
			// A failure to re-register is swallowed so clearing still completes.
			try
			{
				getStatement().addDirtyListener(this);
			} catch (SQLException se)
			{
			}
		}
	}

	public void discardChanges()
	{
		super.discardChanges();
		if (filter != null)
		{
			filter.release(this);
			filter = null;
			try
			{
				getStatement().addDirtyListener(this);
			} catch (SQLException se)
			{
			}
		}
	}
}
