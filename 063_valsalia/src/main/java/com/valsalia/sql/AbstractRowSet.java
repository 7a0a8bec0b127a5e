/*
 * Exposes a StatementResult, supplied by subclasses, as a row set with a column array and a
 * zero-based cursor in which -1 means before the first row and the row count means after the last.
 * Every move goes through moveToPosition, which turns a relative step into the statement's
 * relative call. Row keys hold the one-based position, and setRowKey and setRowRecord turn a
 * target into such a step.
 */
package com.valsalia.sql;

import com.valsalia.sql.RowLocator;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.NumberCodec;

import java.sql.SQLException;

abstract class AbstractRowSet extends BaseRowSet {
	// column descriptor
	private ColumnInfo columns[];
	// column finder
	private transient NameIndexMap columnIndex = null;
	// position
	private transient int currentRow = -1;

	protected abstract StatementResult getStatement() throws SQLException;

	protected AbstractRowSet(String charset) { super(charset); }

	protected void
	initColumns(Object columns[], String charset)
	{
		this.columns = new ColumnInfo[columns.length];
		for (int k = 0; k < this.columns.length; k++) {
			ColumnInfo cif = ColumnInfo.fromObject(columns[k], charset);
			// Each column is wrapped with its position k, and the alias of the created info, the
			// one part that constructor does not copy, is copied over.
			this.columns[k] = new ColumnInfo(this, this, k, cif.getName(), cif);
			this.columns[k].setAlias(cif.getAlias());
		}
	}

	protected ColumnInfo
	findColumn(String name)
	throws SQLException
	{
		// The name index is built on the first lookup, so initColumns must already have run.
		if (columnIndex == null) {
			columnIndex = ColumnInfo.buildNameIndex(columns);
		}
		int k = columnIndex.indexOf(name);
		ColumnInfo ret = null;
		// An unknown name resolves only to the row-id column, matched case-insensitively; any
		// other unknown name gives null.
		if (k < 0) {
			if (name.equalsIgnoreCase("_rowid_")) {
				ret = getRowIdColumn();
			}
		}
		else {
			ret = getTable(k);
		}
		return ret;
	}

	protected ColumnInfo
	getTable(int k) { return columns[k]; }

	protected int
	getTableCount() { return columns.length; }

	public int
	getRowCount()
	{
		// A failed count is swallowed and reported as zero rows.
		try { return getStatement().countRows(false); }
		catch (SQLException ex) { }
		return 0;
	}

	public int
	getRowCount(boolean force)
	throws SQLException
	{
		return getStatement().countRows(force);
	}

	public void
	beforeFirst()
	throws SQLException
	{
		if (currentRow >= 0) {
			try { getStatement().beforeFirst(); }
			catch (SQLException ex) { }
		}
		currentRow = -1;
	}

	public void
	afterLast()
	throws SQLException
	{
		// same to beforeFirst
		if (currentRow < getRowCount()) {
			try { getStatement().afterLast(); }
			catch (SQLException ex) { }
		}
		currentRow = getRowCount();
	}

	public int
	getRowLength()
	{
		// next row to access
		return currentRow + 1;
	}

	public byte[]
	getRowKey()
	throws SQLException
	{
		return NumberCodec.encodeInt(getRowLength());
	}

	public boolean
	setRowKey(byte[] rowIndexBytes)
	throws SQLException
	{
		// Target minus the current one-based position gives the step, e.g. at currentRow 2
		// (position 3) a key of 5 moves by 2.
		return moveToPosition(NumberCodec.decodeInt(rowIndexBytes) - getRowLength());
	}

	public boolean
	setRowRecord(RowLocator rowID)
	throws SQLException
	{
		return moveToPosition(rowID.getRowNumber() - getRowLength());
	}

	public boolean
	moveToPosition(int k)
	throws SQLException
	{
		// stepping onto the last known row forces a recount first
		if (k == 1 && getRowLength() + 1 == getRowCount()) {
			getRowCount(true);
		}
		// With currentRow 2 and k -5, n is -3, so the cursor falls back to beforeFirst and false
		// is returned.
		int n = currentRow + k;
		if (n >= 0 && n < getRowCount()) {
			currentRow = n;
			return getStatement().relative(k);
		}
		if (n < 0) beforeFirst();
		else afterLast();
		return false;
	}

	public Object
	getValue(ColumnInfo column, int type, String charset)
	throws SQLException
	{
		// Ordinals are zero-based while getObject counts from one.
		return getStatement().getObject(column.getOrdinal() + 1);
	}
}
