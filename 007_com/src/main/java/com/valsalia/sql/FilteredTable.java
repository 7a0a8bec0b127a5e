/*
 * Provides a table cursor that, while a SessionContext filter is set and not idle, shows that
 * session's uncommitted view layered over the stored rows. Rows the filter reports as processed
 * are hidden, rows in its keyed map are swapped for their newer versions, and pending rows that
 * match the condition are added to results. The same overlay is applied to filter results,
 * buffered slots and single-row resolution before the superclass sees them. Releasing or disposing
 * the cursor detaches it from both the filter and the table.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class FilteredTable extends ConstraintChecker implements Cursor
{
	private SessionContext filter;

	public FilteredTable (TransactionManager f, String tableName, com.dorlafen.global.Expression where, int timeout, com.dorlafen.concurrent.ConnectOptions P)
	{
		super (f, tableName, where, timeout, P);
	}

	@Override
	public void bindTable (AbstractTable table)
	{
		super.bindTable (table);
		// After binding, the cursor is taken off the table's cursor list, and it is removed again
		// on release or dispose.
		table.removeCursor (this);
	}

	public void setFilter (SessionContext filter)
	{
		this.filter = filter;
	}

	@Override
	protected long resolveSessionId (boolean check) throws SQLException
	{
		// A set filter supplies the session id, whatever check is.
		return (filter==null ? super.resolveSessionId (check) : filter.getSessionId ());
	}

	@Override
	protected boolean isReady ()
	{
		return super.isReady () && (filter==null || filter.isIdle ());
	}

	@Override
	protected AbstractColumn filterResult (AbstractColumn raw, ResultStore buf, FilterCondition cond, String tag) throws SQLException
	{
		if (filter != null  &&  ! filter.isIdle ())
		{
			// The length is cast to int to size the replacement list, so counts beyond int range
			// do not fit.
			int n = (int) raw.getLength ();
			com.dorlafen.global.ExprList data = new com.dorlafen.global.ExprList (n);
			boolean identical = true;
			com.dorlafen.global.ReadPosition pos = new com.dorlafen.global.ReadPosition ();
			for (raw.rewind (pos);  raw.hasMore (pos);  )
			{
				Object value = raw.readObject (pos);
				// Processed values are hidden, and values in keyed are left out here because
				// adjustBuffer substitutes their newer rows.
				if (filter.isProcessed (value))
				{
					identical = false;
					continue; // mark as deleted
				}
				if (((ByteValue) filter.keyed.get (value)) != null) // see also adjustBuffer ()
				{
					identical = false;
					continue; // replace old data
				}
				data.add (value);
			}
			for (int i = 0;  i < filter.pending.size ();  i++)
			{
				ByteValue pendingValue = (ByteValue) filter.pending.get (i);
				// Pending rows whose row the table reports as null are skipped; the others are
				// loaded into buf so the condition can be tested against them.
				if (getTable().isNull (pendingValue.row))
					continue;
				buf.load (pendingValue);
				if (AbstractTable.matches (cond, getOptions(), tag))
				{
					identical = false;
					data.add (pendingValue.id);
				}
			}
			// A new ArrayColumn with the same name and type is built only if something was dropped
			// or added, so an unchanged result keeps the original column.
			if (identical == false)
				raw = new ArrayColumn (raw.name, data, raw.type);
		}
		return super.filterResult (raw, buf, cond, tag);
	}

	@Override
	protected void adjustBuffer (ResultStore buf) throws SQLException
	{
		if (filter != null  &&  ! filter.isIdle ())
		{
			বাছাই: if(true)
			{
				boolean [] deleted = null;
				// The first pass replaces keyed slots with their newer row and marks processed
				// slots, allocating the mark array only on the first deletion.
				for (int i = 0;  i < buf.getMode ();  i++)
				{
					ByteValue r = ((ByteValue) filter.keyed.get (buf.getSlot (i)));
					if (r != null)
						buf.setSlot (i, r.row); // possibly modified.
					if (filter.isProcessed (buf.getSlot (i)))
					{
						if (deleted == null)
							deleted = new boolean [buf.getMode ()];
						deleted[i] = true;
					}
				}
				// With nothing marked, the compaction pass is skipped.
				if (deleted == null)
					break বাছাই;
				int i = 0;
				// Surviving slots are shifted down in order: with 4 slots where 1 and 3 are
				// deleted, slots 0 and 2 end up at 0 and 1 and mode becomes 2.
				for (int j = 0;  j < buf.getMode ();  j++)
				{
					if (! deleted[j])
					{
						if (i != j)
							buf.setSlot (i, buf.getItem (j));
						i++;
					}
				}
				buf.setMode (i);
			} // #বাছাই
		}
		super.adjustBuffer (buf);
	}

	@Override
	public Object resolveRow (byte [] row, Object ctx) throws SQLException
	{
		if (filter != null  &&  ! filter.isIdle ())
		{
			KeyedValue holder = (KeyedValue) (filter.keyed.get (row));
			if (holder != null)
			{
				// A keyed entry for this row replaces the caller's context with a wrapped copy of
				// the held value.
				ctx = ByteValue.wrap (holder.value);
			}
		}
		return super.resolveRow (row, ctx);
	}

	@Override
	public void release ()
	{
		super.release ();
		if (filter != null)
		{
			// The filter is cleared after detaching, so a second release or dispose skips this
			// block.
			filter.removeWaiter (this);
			filter = null;
			try {
				getTable ().removeCursor (this);
			} catch (SQLException neverOccurs) { }
		}
	}
	@Override
	public void dispose ()
	{
		super.dispose ();
		if (filter != null)
		{
			filter.removeWaiter (this);
			filter = null;
			try {
				getTable ().removeCursor (this);
			} catch (SQLException neverOccurs) { }
		}
	}
}
