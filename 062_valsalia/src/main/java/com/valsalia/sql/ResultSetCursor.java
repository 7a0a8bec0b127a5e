/*
 * Adapts a JDBC result set, which subclasses supply through getResultSet, to the row-set
 * interface. Columns are built from a row of values or added one at a time, and are looked up by
 * name through an index that is built on demand and discarded whenever the columns change.
 * Position is a zero-based row number, with -1 meaning before the first row. seek and move turn it
 * into relative moves on the result set, and leaving either end parks the cursor with reset or
 * mark.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.DottedName;
import com.valsalia.global.IntHashtable;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

abstract class ResultSetCursor extends AbstractRowSet2 {
	private ResultColumn[] columns;
	/**
	 * Built on the first findColumn and set to null by addColumn and initColumns.
	 */
	private transient IntHashtable columnIndex = null;

	private transient int position = -1;

	protected abstract ResultSet getResultSet() throws SQLException;

	protected ResultSetCursor(String name, ConnectionInfo ci) {
		super(name, ci);
		this.indexes = new IndexMap();
		// Two pseudo-column names are registered with the negative ids -2 and -1.
		this.indexes.put("RECNO()", -2);
		this.indexes.put("_rowid_", -1);
	}

	protected void releaseResources(int scope) throws SQLException {
		if (this.engine != null) {
			this.engine.close();
			this.engine = null;
		}
		this.indexes = null;
	}

	protected void addColumn(ColumnDescriptor c) {
		ResultColumn rc = new ResultColumn(this, this, this.columns == null ? 0 : this.columns.length, c.getName(), c, c.getTypeInfo());
		rc.setLabel(c.getLabel());
		if (this.columns == null)
			this.columns = new ResultColumn[] { rc };
		else
			this.columns = (ResultColumn[]) ArrayUtil.append(this.columns, rc);
		this.columnIndex = null;
	}

	protected void initColumns(Object[] row, boolean defineAlias, String charset) {
		this.columnIndex = null;
		this.columns = new ResultColumn[row.length];
		for (int i = 0; i < this.columns.length; i++) {
			ColumnDescriptor c = ResultColumn.toColumn(row[i], charset);
			String name = null;
			// With defineAlias the label becomes the column name, falling back to the plain name
			// when the label is null.
			if (defineAlias) {
				name = c.getLabel();
			}
			if (name == null) {
				name = c.getName();
			}
			this.columns[i] = new ResultColumn(this, this, i, name, c, c.getTypeInfo());
			this.columns[i].setLabel(c.getLabel());
		}
	}

	protected ResultColumn findColumn(DottedName rn) throws SQLException {
		if (this.columns == null)
			return null;
		if (this.columnIndex == null) {
			this.columnIndex = ColumnDescriptor.nameIndex(this.columns);
		}
		int i = this.columnIndex.get(rn);
		ResultColumn rc = null;
		if (i < 0) {
			// A name not in the index still resolves when it matches _rowid_, giving the row id
			// column.
			if (rn.matchesName("_rowid_")) {
				rc = getRowIdColumn();
			}
		} else {
			rc = getColumn(i);
		}
		return rc;
	}

	protected ResultColumn getColumn(int i) {
		return this.columns[i];
	}

	protected int getColumnCount() {
		return this.columns.length;
	}

	public int getState() {
		try {
			return countRows(false);
		} catch (SQLException e) {
			// Any error while counting is reported as zero rows.
			return 0;
		}
	}

	public int countRows(boolean fetchAll) throws SQLException {
		ResultSet rs = getResultSet();
		// without a result set the row count is treated as unbounded
		if (rs == null)
			return 10000000;
		return ((AbstractResultSet) rs).moveRows(fetchAll);
	}

	public void reset() throws SQLException {
		// Only a cursor already on a row rewinds the result set, and errors from beforeFirst are
		// ignored.
		if (this.position >= 0)
			try {
				getResultSet().beforeFirst();
			} catch (SQLException se) {
			}
		this.position = -1;
	}

	public void mark() throws SQLException {
		if (this.position < getState())
			try {
				getResultSet().afterLast();
			} catch (SQLException se) {
			}
		// Position becomes the row count, one past the last zero-based row.
		this.position = getState();
	}

	public int getRecordCount() throws SQLException {
		// One-based: position -1 gives 0, and position 0 gives 1.
		return this.position + 1;
	}

	public byte[] getCurrentRowData() throws SQLException {
		// The row id is the one-based row number, encoded as bytes.
		return ByteCodec.encodeInt(getRecordCount());
	}

	public boolean matchesRow(byte[] rowid) throws SQLException {
		return seek(ByteCodec.decodeInt(rowid));
	}

	public boolean matchesRowValue(ColumnValue value) throws SQLException {
		// The value's data length is used as the target row number.
		return seek(value.getDataLength());
	}

	public boolean seek(int pos) throws SQLException {
		// Moving backward rewinds first, and move then covers the rest: from record 5 to 3, reset
		// gives record 0, then move(3) lands on position 2.
		if (pos < getRecordCount()) {
			reset();
		}
		return move(pos - getRecordCount());
	}

	public boolean move(int i) throws SQLException {
		// stepping onto the last fetched row pulls in the remaining rows
		if (i == 1) {
			// For example, with 10 rows counted and position 8, a step onto position 9 first calls
			// countRows(true).
			if (getRecordCount() + 1 == getState()) {
				countRows(true);
			}
		}
		int p = this.position + i;
		// An out-of-range target parks the cursor at the nearer end without touching the result
		// set, and the call returns false.
		if ((p >= 0) && (p < getState())) {
			this.position = p;
		} else {
			if (p < 0)
				reset();
			else
				mark();
			return false;
		}
		return getResultSet().relative(i);
	}

	public Object getValue(ResultColumn rc, int rowIndex, String charset) throws SQLException {
		// Before the first row every value reads as null, and the index is shifted by one for
		// JDBC's one-based getObject.
		if (this.position < 0) {
			return null;
		}
		return getResultSet().getObject(rc.getIndex() + 1);
	}
}
