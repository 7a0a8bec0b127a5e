/*
 * Presents a TextFileCursor as a row set whose only position state is the current row number; each
 * value is read from the cursor for that row when it is requested. A column's cursor is created on
 * first use and cached per column, and closing hands the cursor back through release at most once.
 */
package com.valsalia.sql.text;

import com.valsalia.sql.RowLocator;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectUtils;
import com.valsalia.sql.BaseRowSet;
import com.valsalia.sql.ColumnInfo;

import java.sql.SQLException;

class TextResultSet extends BaseRowSet {

	//~ Instance fields --------------------------------------------------------

	private TextFileCursor   table;
	/**
	 * 0 means before the first row and getRowCount()+1 means after the last, so valid rows run
	 * from 1 to the count.
	 */
	private int              row = 0;
	private ColumnInfo[]     cells = null;
	private int              cursorId;
	private String           namePrefix;

	//~ Constructors -----------------------------------------------------------

	protected TextResultSet(com.valsalia.sql.common.TableName trowset,
								 TextFileCursor                c,
								 int                           cursorId,
								 String                        prefix)
		 throws SQLException {
		super(trowset.getHandle());
		setAttributes(trowset.getAttributes());
		table   = c;
		this.cursorId   = cursorId;
		namePrefix      = prefix;
		// One slot per column, filled lazily by getTable. The array is typed TextIndexEntry because
		// getValue casts every cell to that type.
		cells           = new TextIndexEntry[getTableCount()];
	}

	//~ Methods ----------------------------------------------------------------

	protected ColumnInfo getTable(int column) {
		// A column index outside the array returns null. An SQLException from getColumnCursor is
		// swallowed and also gives null, and the slot stays empty so a later call tries again.
		try {
			if (cells[column] == null) {
				cells[column]
					= table.getColumnCursor(this, column, namePrefix);
			}
			return cells[column];
		} catch(ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (SQLException e) {}
		return null;
	}

	/**
	 * Tries the plain name first, then the _rowid_ pseudo-column, then prefixed forms converted
	 * with the cursor's encoding; null means no form matched.
	 */
	protected ColumnInfo findColumn(String colname) throws SQLException {
		int index = table.getColumnIndex(colname);

		if (index < 0) {
			if(colname.equalsIgnoreCase("_rowid_"))
				return getRowIdColumn();
			if (namePrefix != null) {
				index = table.getColumnIndex(ObjectUtils.convertName(ObjectUtils.withPrefix(colname, null),
						table.encoding));
			}
			if (index < 0 && ! ObjectUtils.isEqual((Object) table.encoding, (Object) namePrefix)) {
				index = table.getColumnIndex(
							ObjectUtils.convertName(ObjectUtils.withPrefix(colname, namePrefix),table.encoding));
			}
		}

		if (index >= 0) {
			// The bounds check keeps an index the cursor reports past the array from failing here;
			// getTable then returns null for it.
			if (index < cells.length && cells[index] == null) {
				cells[index] = table.getColumnCursor(this, index, namePrefix);
			}
			return getTable(index);
		} else {
			return null;
		}
	}

	protected int getTableCount() throws SQLException {
		return table.tableMeta.columnCount;
	}

	public int getRowCount() {
		return table.getRowCount();
	}
	public int getRowCount(boolean mayBigger) throws SQLException{
		return getRowCount();
	}
	public void afterLast() throws SQLException {
		row = getRowCount() + 1;
	}

	public void beforeFirst() throws SQLException {
		row = 0;
	}

	public byte[] getRowKey() throws SQLException {
		// The key is just the current row number as bytes, and setRowKey reads it back.
		return NumberCodec.toBytes(getRowLength());
	}

	public int getRowLength() {
		return row;
	}

	/**
	 * Inverse of getRowKey: the bytes hold a row number.
	 */
	public boolean setRowKey(byte[] row) throws SQLException {
		return setRowPosition(NumberCodec.toInt(row));
	}

	public boolean setRowRecord(RowLocator rowr) throws SQLException {
		return setRowPosition(rowr.getRowNumber());
	}

	public boolean moveToPosition(int rows) throws SQLException {
		return setRowPosition(this.row + rows);
	}

	protected boolean setRowPosition(int pos) throws SQLException {

		// Zero or a negative position moves before the first row and reports false.
		if (pos < 1) {
			beforeFirst();
			return false;
		}
		// A position is refused only when it exceeds both limits; for example, 40 index entries
		// with 3 columns give 40/(3+1)=10, so row 11 goes after the last only if getRowCount is
		// also below 11.
		if (pos > table.lineIndex.size()/ (table.tableMeta.columns.length+1)
			&& pos > getRowCount()) {
			afterLast();
			return false;
		}

		this.row = pos;
		return true;
	}


	public Object getValue(ColumnInfo cell, int startCode, String converter)
		throws SQLException {

		return table.readValue(row,
			((TextIndexEntry)cell).definition, converter);
	}

	protected void closeResources(int handle) throws SQLException {
		TextFileCursor tur = null;

		// Taking and clearing the field under the lock means only one of two concurrent closes
		// calls release, and that call runs outside the lock.
		synchronized(this) {
			if (table != null) {
				tur = table;
				table = null;
			}
		}
		if (tur != null) {
			tur.release(cursorId, handle);
		}
	}
}
