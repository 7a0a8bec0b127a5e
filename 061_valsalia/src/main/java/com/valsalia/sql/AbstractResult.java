/*
 * Exposes the rows of a JDBC ResultSet as a table with a cursor, calling openResultSet on each
 * access. Column definitions come one at a time from addColumn or all together from setColumns.
 * Both clear the cached name index, so resolveColumn rebuilds it on next use. currentRow is
 * 0-based: it is -1 before the first row and equals the row count after the last, and each move
 * also moves the result set. rowCount, saveState, restoreState and accept all work in the 1-based
 * position currentRow + 1.
 */
package com.valsalia.sql;

import com.valsalia.traverse.Visitor;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.NameIndexMap;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**以ResultSet为数据来源的表。
 */

abstract class AbstractResult
extends AbstractTable2
{
	protected abstract ResultSet openResultSet() throws SQLException;

	private ColumnDef[] columns;
	private transient NameIndexMap columnLookup = null;
	
	protected AbstractResult(String name)
	{
		super(name);
	}

	protected void addColumn(
		ColumnDescriptor columnDescriptor)
	{
		// Grows the array by one slot per call, so the new column's index is the old length. The
		// first call allocates a single slot.
		if(columns == null)
			columns = new ColumnDef[1];
		else columns = (ColumnDef[])
	        ArrayUtil.resize(
			columns, 0, 
			columns.length, columns.length + 1);
		
		columns[columns.length - 1] = new ColumnDef(
			this, this, 
			columns.length - 1, columnDescriptor.getName(), columnDescriptor, columnDescriptor.getSqlType());
		columns[columns.length - 1].setAlias(columnDescriptor.getAlias());
		// Drops the name index so the next resolveColumn call sees the added column.
		columnLookup = null;
	}

	/**根据columns构造列定义。
  */
	protected void setColumns(Object[] columns, boolean useAlias, String tableQualifier)
	{
		columnLookup = null;
		this.columns = new ColumnDef[columns.length];
		for (int i = 0; i < this.columns.length; i++)
		{
			ColumnDescriptor descriptor = ColumnDef.toDescriptor(columns[i],tableQualifier);
			String useCheckedName = null;
			// The stored name is the alias only when useAlias is set and the descriptor has one.
			// For example, name id with alias user_id gives user_id, and with useAlias false gives
			// id. The alias itself is stored in both cases.
			if (useAlias)
			{
				useCheckedName = descriptor.getAlias();
			}
			if (useCheckedName == null)
			{
				useCheckedName = descriptor.getName();
			}
			this.columns[i] = new ColumnDef(
				this,
				this,
				i,
				useCheckedName,
				descriptor,
				descriptor.getSqlType());
			this.columns[i].setAlias(descriptor.getAlias());
		}
	}

	protected ColumnDef resolveColumn(String pGCName)
	throws SQLException
	{
		ColumnDef column = null;
		if(columns == null)
			return column;
		// Built lazily from the current columns and reused until addColumn or setColumns clears
		// it.
		if (columnLookup == null)
			columnLookup = ColumnDef.buildIndex(columns);
		int columnIndex = columnLookup.get(pGCName);
		// A negative index means the name is unknown. Only the pseudo-column _rowid_, in any
		// letter case, then yields a definition; every other name gives null.
		if (columnIndex < 0)
		{
			if (pGCName.equalsIgnoreCase("_rowid_")) column = newCursorInfo();
		}
		else column = getColumn(columnIndex);
		return column;
	}

	protected ColumnDef getColumn(int index)
	{
		return columns[index];
	}

	protected int getColumnCount()
	{
		return columns.length;
	}

	public int getRowCount()
	{
	  try
	  {
		return getRowCount(false);
	  }catch(SQLException e)
	  {
		// A counting failure is reported as zero rows, so callers such as moveAfterLast and
		// moveRelative treat the table as empty.
		return 0;
	  }
	}

	public int getRowCount(boolean useAbs)
	throws SQLException
	{
	  // The result set must be an AbstractResultSet for this cast; counting is delegated to it.
	  return ((AbstractResultSet)openResultSet()).countRows(useAbs);
	}

	public void moveBeforeFirst() throws SQLException
	{
		// The result set is rewound only when the cursor is on or past a row. When the cursor is
		// already before the first row, only the field is reset.
		if (currentRow >= 0)
		{
			try
			{
			  openResultSet().beforeFirst();
			}
			catch (SQLException oop){ throw oop; }
		}
		currentRow = -1;
	}

	public void moveAfterLast() throws SQLException
	{
		// The result-set call is skipped when the cursor is already after the last row. The
		// position then becomes the row count, for example 5 for five rows.
		if (currentRow < getRowCount())
		{
			try
			{
				openResultSet().afterLast();
			}
			catch (SQLException oop){}
		}
		currentRow = getRowCount();
	}

	private transient int currentRow = -1;

	public int rowCount()
	throws SQLException
	{
		// 1-based position: 0 before the first row, 1 on the first row.
		return currentRow + 1;
	}

	public byte[] saveState()
	throws SQLException
	{
		// Only the position is saved, as int bytes, and restoreState feeds it back through moveTo.
		return ByteUtil.intToBytes(rowCount());
	}

	public boolean restoreState(byte[] t)
	throws SQLException
	{
		return moveTo(ByteUtil.readInt(t));
	}
	
	public boolean accept(Visitor filter)
	throws SQLException
	{
		return moveTo(filter.getRowNumber());
	}

	/**
	 * A backward target first rewinds to before the first row, and the step is then taken from
	 * position 0. Example: with currentRow 4 and target 3, 3 < 5 triggers the rewind to -1.
	 * moveRelative(3) then lands on currentRow 2, which is position 3.
	 */
	private boolean moveTo(int targetRow)
	throws SQLException
	{
		if (targetRow < rowCount())
		{
			moveBeforeFirst();
		}
		return moveRelative(targetRow - rowCount());
	}

	public boolean moveRelative(int rows)
	throws SQLException
	{
		// Before a single step onto the last row (for example, currentRow 3 of 5 rows), the rows
		// are counted again with useAbs true. That count is not kept here.
		if(rows==1&&rowCount()+1==getRowCount())
			getRowCount(true);
		int position = currentRow + rows;
		// A target outside 0..count-1 parks the cursor before the first row or after the last and
		// returns false. Example: currentRow 3 plus 4 rows with a count of 5 gives 7, so
		// moveAfterLast runs.
		if (position >= 0 && position < getRowCount())
		{
			currentRow = position;
			return openResultSet().relative(rows);
		}
		if (position < 0) moveBeforeFirst();
		else moveAfterLast();
		return false;
	}

	public Object fetch(ColumnDef columnDef, int columnJdbcType, String tableQualifier)
	throws SQLException
	{
		// Returns null when the cursor is not on a row. ColumnDef indexes are 0-based while JDBC
		// columns are 1-based, hence the +1.
		if (currentRow < 0 || currentRow >= getRowCount()) return null;
		return openResultSet().getObject(columnDef.getIndex() + 1);
	}
}
