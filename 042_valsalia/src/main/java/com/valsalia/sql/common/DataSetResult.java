package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A result set over rows held in memory, each an Object[] with one value per column. Written from
 * its callers (a table's lock listing, the generated keys of an insert, the VALUES result).
 */
public class DataSetResult extends CursorResultSet {
	private static final long serialVersionUID = 1L;

	private ObjectList rows;

	/**
	 * The rows hold values already decoded, so the encoding that the callers pass changes nothing
	 * here.
	 */
	public DataSetResult(ColumnDescriptor[] columns, ObjectList rows, String encoding) {
		this.columns = columns;
		this.descriptors = columns;
		this.rows = rows;
		this.columnIndex = ColumnDescriptor.buildIndex(columns);
		setType(TYPE_SCROLL_INSENSITIVE);
	}

	@Override
	public int getRowCount(boolean estimate) throws SQLException {
		checkOpen();
		return rows.size();
	}

	/** The table of the first column, or null when the columns name none. */
	@Override
	public String getTableName() {
		return descriptors.length == 0 ? null : descriptors[0].getTableName();
	}

	@Override
	protected Object[] rowAt(int index0) throws SQLException {
		return (Object[]) rows.get(index0);
	}

	@Override
	public void close() throws SQLException {
		super.close();
		rows = null;
	}
}
