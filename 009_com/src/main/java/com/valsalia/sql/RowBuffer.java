/*
 * Holds a fixed number of rows, each with one row object in cells plus per-column value and
 * set-flag slots, along with a current-row pointer, a row offset, optional listeners and a warning
 * chain. Writes go through storeValue, which reuses an existing array or Resettable row object
 * where it can. resetRows then clears a row's flags, resets its object and tells each listener
 * which row changed. Handle values come from getHandle and are converted to bytes or longs by
 * HandleCodec.
 */
package com.valsalia.sql;

import java.sql.SQLWarning;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Copyable;

public abstract class RowBuffer implements RowCursor {

	private transient boolean modified = false;

	private int rowCount;

	public int[] columnTypes;

	private int currentRow;

	/**
	 * One row object per row; the array length is the row count given to the constructor and never
	 * changes.
	 */
	public Object[] cells = null;

	private int rowOffset;

	public Object[][] cellValues = (Object[][]) null;

	/**
	 * cellSet[row][col] says whether cellValues[row][col] holds a value; setCellValue sets the
	 * flag and resetRows clears it.
	 */
	private boolean[][] cellSet = (boolean[][]) null;

	protected RowListener[] listeners;

	private SQLWarning warnings = null;

	public final Object getCurrentHandle() {
		return getHandle(getCurrentRow());
	}

	public byte[] getCurrentHandleBytes() {
		return HandleCodec.toBytes(getCurrentHandle());
	}

	public long getCurrentHandleLong() {
		return HandleCodec.toLong(getCurrentHandle());
	}

	public long getHandleLong(int Ci) {
		return HandleCodec.toLong(getHandle(Ci));
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean x) {
		modified = x;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int[] getColumnTypes() {
		return columnTypes;
	}

	public final int getColumnCount() {
		return columnTypes.length;
	}


	public int getCurrentRow() {
		return currentRow;
	}

	public void setRow(int row, Object r) {
		cells[row] = r;
	}

	public final Object getCurrentRowData() {
		return cells[currentRow];
	}

	public final Object getRowData(int column) {
		return cells[column];
	}

	public final byte[] getRowBytes(int rr) {
		return ByteValue.bytesOf(cells[rr]);
	}

	public final void writeCurrentRow(ByteOutput buf) {
		writeRow(currentRow, buf);
	}

	/**
	 * v replaces the whole current row object through storeValue; resetRows then clears that row's
	 * set flags and notifies listeners, so its cellValues no longer count as set.
	 */
	public void updateCurrentRow(int i, Object v) {
		storeValue(currentRow, v);
		resetRows(currentRow, 1);
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public void setCurrentRow(int row) {
		currentRow = row;
	}

	public void setRowOffset(int offset) {
		rowOffset = offset;
	}

	public void incrementRowOffset() {
		rowOffset++;
	}

	public void setCellFlag(int row, int column, boolean bFlag) {
		cellSet[row][column] = bFlag;
	}

	public boolean isCellSet(int row, int column) {
		return cellSet[row][column];
	}

	public Object getCellValue(int row, int column) {
		return cellValues[row][column];
	}

	public void setCellValue(int row, int column, Object value) {
		cellValues[row][column] = value;
		cellSet[row][column] = true;
	}

	public RowListener[] getListeners() {
		return listeners;
	}

	public void setListeners(RowListener[] tablelisteners) {
		listeners = tablelisteners;
	}

	/**
	 * Row count and column count are fixed here, and columnTypes is kept by reference; every row
	 * starts with null data, no set flags and null cell values.
	 */
	public RowBuffer(int rows, int[] columns) {
		rowCount = rows;
		columnTypes = columns;
		cells = new Object[rows];
		cellSet = new boolean[rows][columns.length];
		cellValues = new Object[rows][columns.length];
	}

	/**
	 * Rows row to row+count-1 are cleared; a count of 0 or less changes nothing. Example:
	 * resetRows(2, 3) clears rows 2, 3 and 4, then calls rowChanged(2) on every listener, then
	 * rowChanged(3), then rowChanged(4).
	 */
	public void resetRows(int row, int count) {
		if (count == 1) {
			// 清空本行标记
			for (int x = 0; x < columnTypes.length; x++) {
				cellSet[row][x] = false;
			}

			if (cells[row] instanceof Resettable) {
				((Resettable) cells[row]).reset();
			}

			if (listeners != null) {
				for (int x = 0; x < listeners.length; x++) {
					listeners[x].rowChanged(row);
				}
			}
		} else {
			int endRow = count + row;
			for (int irow = row; irow < endRow; irow++) {
				for (int x = 0; x < columnTypes.length; x++) {
					cellSet[irow][x] = false;
				}
				if (cells[irow] instanceof Resettable) {
					((Resettable) cells[irow]).reset();
				}
			}

			if (listeners != null) {
				for (int irow = row; irow < endRow; irow++) {
					for (int x = 0; x < listeners.length; x++) {
						listeners[x].rowChanged(irow);
					}
				}
			}
		}
	}

	public final SQLWarning getWarnings() {
		return warnings;
	}

	/**
	 * A later warning goes to setNextWarning on the first one, which the JDBC SQLWarning class
	 * appends to the end of its chain.
	 */
	public final void addWarning(SQLWarning warn) {
		if (warnings == null) {
			warnings = warn;
		} else {
			warnings.setNextWarning(warn);
		}
	}

	public final void clearWarnings() {
		warnings = null;
	}

	/**
	 * Clears warnings, listeners, offset and the modified flag, but leaves row data, the current
	 * row and cell flags as they are.
	 */
	public void reset() {
		warnings = null;
		listeners = null;
		setRowOffset(0);
		modified = false;
	}

	protected void storeValue(int row, Object x) {
		if (x instanceof Object[]) {
			// An array with the same length as the existing row array is copied into it in place,
			// so the row object keeps its identity; otherwise the result of ArrayUtil.copyArray is
			// stored.
			if (cells[row] != null && ((Object[]) x).length == ((Object[]) cells[row]).length) {
				System.arraycopy((Object[]) x, 0, cells[row], 0, ((Object[]) x).length);
			} else {
				cells[row] = ArrayUtil.copyArray((Object[]) x);
			}
		} else if (x == null) {
			cells[row] = null;
		} else if (x instanceof ByteValue
				&& cells[row] instanceof ByteValue) {
			((ByteValue) getCurrentRowData()).copyFrom((ByteValue) x);
		} else if (cells[row] instanceof Resettable) {
			((Resettable) cells[row]).setValue(x);
		} else {
			// Any other value must implement Copyable or the cast throws ClassCastException; its
			// clone becomes the row object.
			cells[row] = ((Copyable) x).clone();
		}
	}

	/**
	 * row must be a RowBuffer or the casts throw. Its current row goes into row 0 here, which
	 * becomes current with offset 1, and listeners are told row 0 changed. Flags and values are
	 * copied for this buffer's column count, so the source needs at least that many columns.
	 */
	public void copyCurrentRow(RowCursor row) {
		currentRow = 0;
		setRowOffset(1);
		storeValue(currentRow, row.getCurrentRowData());
		System.arraycopy(((RowBuffer) row).cellSet[row.getCurrentRow()], 0, cellSet[currentRow], 0, cellSet[currentRow].length);
		System.arraycopy(((RowBuffer) row).cellValues[row.getCurrentRow()], 0, cellValues[currentRow], 0,
				cellValues[currentRow].length);
		if (listeners != null) {
			for (int x = 0; x < listeners.length; x++) {
				listeners[x].rowChanged(currentRow);
			}
		}
	}
}
