package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.IntList;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * Row cursor whose rows can be replaced or hidden by the entries of a TransactionBuffer.
 */
public class FilteredSelect extends RowCursor
{
	 /**
	  * the buffer whose entries override the cursor's rows.
	  */
	private TransactionBuffer rowFilter;
	/**
	 * Instanciation class FilteredSelect.
	 * @param connectionHandle jdbc connection.
	 * @param name name.
	 * @param columnDef column object.
	 * @param clauses clauses.
	 * @param openOption open options.
	 */
	public FilteredSelect(ConnectionHandle connectionHandle,String name,ColumnDef columnDef,int clauses, OpenOptions openOption)
    {
        super(connectionHandle, name, columnDef, clauses, openOption);
    }
	
	/**
	 * The table must be a DatabaseConnection, or the cast throws ClassCastException.
	 */
	public void setSession(AbstractTable table)
    {
        super.setSession(table);
        ((DatabaseConnection)table).attach(this);//attach this cursor to its connection.
    }
	/**
	 * set the row buffer for the filter.
	 */
	protected void setRowFilter(TransactionBuffer filter)
	{
		rowFilter = filter;
	}
	
	/**
	 *@return the row count, taken from the row buffer when there is one.
	 */
	protected int getFilteredCount(boolean isFresh) throws SQLException
	{
		// With a row buffer the count is the buffer's capacity, not the cursor's own count.
		if(rowFilter == null)
		{
			return super.getFilteredCount(isFresh);
		}
		else
		{
			return rowFilter.getCapacity();
		}
	}
	protected boolean isEmpty()
	{
		// Empty only when both the cursor and the buffer are empty.
		return super.isEmpty() && (rowFilter == null || rowFilter.isEmpty());
	}
	/*
	 * drop the rows overridden by the row buffer and add the buffered rows that match.
	 * @param k row set
	 * @param fp record stack
	 * @param context condition context
	 * @param executor executor 
	 * @param which condition name.
	 */
	protected CacheEntry filterRows(CacheEntry k,IntStack fp,IntObjectMap context,int executor, String which) 
	throws SQLException
	{
		// With no buffered rows the base filter runs on the unchanged row set.
		if(rowFilter == null || rowFilter.isEmpty())
		{
			return super.filterRows(k, fp, context, executor, which);
		}
		IntList keyList = new IntList(k.size());
		boolean s1 = true;//true while every row is kept
		k.reset();
		while(k.hasNext())
		{
			int key = k.toInt();//return current value for the row.
				// Rows past the buffer's capacity, or replaced by a buffered entry, are dropped
				// from the set.
				if(key > rowFilter.getCapacity())
				{
					s1 = false;
				}
				else if(((ColumnKey)rowFilter.itemIndex.get(key)) != null)
				{
					s1 = false;
				}
				else
				{
					keyList.add(key);
				}
		}
		// Buffered entries the cursor lacks are applied and added when they pass the condition.
		for(int j = 0;j < rowFilter.items.getCount();j++)
		{
			ColumnKey columnKey = (ColumnKey)rowFilter.items.get(j);
			if(!getCursor().containsKey(columnKey.keys))
			{
		 		applyKey(fp,columnKey);
		 		if(ExprUtil.hasFlag(context,32,which))
		 		{
		 			s1 = false;
			 		keyList.add(columnKey.kind);
			 	}
			}
	 	}
	 	// A new row set is built only when something was dropped or added.
	 	if(!s1)
	 	{
	 		k = new RowIndexSet(k.name,keyList,k.length);
	 	}
		return super.filterRows(k, fp, context, executor, which);
	}
	/**
	 * replace buffered records and remove those beyond the buffer's capacity.
	 * @param intStack records.
	 */
	protected void removeFilteredKeys(IntStack intStack) throws SQLException
	{
		if(rowFilter == null || rowFilter.isEmpty())
		{
			super.removeFilteredKeys(intStack);
			return ;
		}
		boolean[] d = null;
		// A buffered entry replaces its row; rows past the capacity are marked and removed below.
		for(int i = 0;i < intStack.rowCount;i++)
		{
			ColumnKey columnKey = (ColumnKey)rowFilter.itemIndex.get(intStack.entries[i]);
			if(columnKey != null)
			{
				intStack.setRow(i, columnKey.keys);
			}
			if(intStack.entries[i] > rowFilter.getCapacity())
			{
				if(d == null)
				{
					d = new boolean[intStack.rowCount];
				}
				d[i] = true;//marked for removal.
			}
		}
		if(d != null)
		{
			// Compacts in place, keeping order. Example: size 4 with rows 1 and 3 marked leaves
			// the old rows 0 and 2 and size 2.
			int pos = 0;
			for(int i = 0;i < intStack.rowCount;i++)
			{
				if(!d[i])
				{
					if(pos != i)
					{
						intStack.setLength(pos, intStack.entries[i]);	
					}
					pos++;
				}
			}
			intStack.rowCount = pos;
		}
		super.removeFilteredKeys(intStack);
	}
	/**
	 * get the values of a row, taken from the row buffer when it holds that row.
	 * @param fromRow row index.
	 * @param filteredValues values.
	 * @return the row's values.
	 */
	public Object[] getRecordValues(int fromRow,Object[] filteredValues) throws SQLException
	{
		// A buffered entry for this row takes the place of the caller's values.
		if(rowFilter != null && !rowFilter.isEmpty())
		{
			ColumnKey columnKey = (ColumnKey)rowFilter.itemIndex.get(fromRow);
			if(columnKey != null)
			{
				filteredValues = ArrayOps.fromKeys(columnKey.keys);
			}
		}
		return super.getRecordValues(fromRow,filteredValues);
	}
	/**
	 * release the resources which are used by FilteredSelect instance.
	 */
	public void release()
	{
		super.release();
		// rowFilter is cleared, so a repeat call skips detaching; detach errors are ignored.
		if(rowFilter != null)
		{
			rowFilter.removePending(this);
			rowFilter = null;
			try
			{
				getCursor().detach(this);
			}
			catch(SQLException sqlexception){}
		}
	}
	/**
	 * destroy the resources which are used by FilteredSelect instance.
	 */
	public void destroy()
	{
		super.destroy();
		// Same cleanup as release, run after the base destroy.
		if(rowFilter != null)
		{
			rowFilter.removePending(this);
			rowFilter = null;
			try
			{
				getCursor().detach(this);
			}
			catch(SQLException sqlexception){}
		}
	}
    
}
