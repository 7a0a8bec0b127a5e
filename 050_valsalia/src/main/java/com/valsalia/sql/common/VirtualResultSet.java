package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A read-only, scrollable result whose rows are held in memory: one Object[] a row, in the order
 * of its columns (the lock tables, generated keys, set operations, VALUES and SELECT INTO).
 */
public class VirtualResultSet extends ScrollResultSet implements Cloneable {
	private final ObjectList rows;

	public VirtualResultSet(ColumnDescriptor[] columns, ObjectList rows, String encoding) {
		this.columns = this.fields = columns;
		this.columnIndex = ColumnDescriptor.buildIndex(columns);
		this.rows = rows;
		this.encoding = encoding;
	}

	/** Another cursor over the same rows, before the first; closing one leaves the other open. */
	@Override
	public Object clone() {
		VirtualResultSet copy = new VirtualResultSet(columns, rows, encoding);
		copy.statement = statement;
		return copy;
	}

	@Override
	public int getRowCount(boolean fetch) {
		return rows.size();
	}

	@Override
	protected boolean moveRelative(int offset) {
		rowIndex += offset;
		if (rowIndex < 0 || rowIndex >= rows.size()) {
			rowIndex = rowIndex < 0 ? -1 : rows.size();
			currentRow = null;
			return false;
		}
		currentRow = (Object[]) rows.get(rowIndex);
		return true;
	}

	@Override
	protected void markAfterLast() {
		rowIndex = rows.size();
		currentRow = null;
	}

	@Override
	protected void markBeforeFirst() {
		rowIndex = -1;
		currentRow = null;
	}
}
