package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.DataSource;
import java.sql.SQLWarning;

/**
 * Abstract implementation of {@link ColumnSet} that keeps an in-memory
 * buffer of row values together with per-cell values and set flags.
 *
 * <p>It maintains:
 * <ul>
 *   <li>One value per row and a current row position</li>
 *   <li>Per-cell values and set flags ({@link #isCellSet})</li>
 *   <li>Listeners notified when rows are reset ({@link #resetRows})</li>
 * </ul>
 *
 * @see ColumnSet
 * @see RowListener
 */
public abstract class AbstractRowBuffer implements ColumnSet {

	private transient boolean dirty = false;

	/** Maximum number of rows the buffer can hold. */
	private int capacity;

	/** Column array; its length is the column count. */
	public int[] columnLengths;

	/** Current row position. */
	private int currentRow;

	/** One value per row. */
	public Object[] rowValues = null;

	/** Number of rows in use. */
	private int rowCount;

	/** Per-cell values. cells[row][column] holds the cell value. */
	public Object[][] cells = (Object[][]) null;

	/** Per-cell value presence flags. cellSet[row][column] is true if a value has been set. */
	private boolean[][] cellSet = (boolean[][]) null;

	/** Listeners notified when a row is reset or copied. */
	protected RowListener[] rowListeners;

	/** Accumulated warnings. */
	private SQLWarning warnings = null;

	public final Object getCurrentValue() {
		return getValue(getCurrentRow());
	}

	public byte[] getCurrentBytes() {
		return ByteConverter.toBytes(getCurrentValue());
	}

	public long getCurrentLong() {
		return ByteConverter.toLong(getCurrentValue());
	}

	public long getLongValue(int row) {
		return ByteConverter.toLong(getValue(row));
	}

	public long getLong(int aPosition) {
		// aPosition is not used; the current row's value is read.
		return ByteConverter.toLong(getValue(getCurrentRow()));
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean ddEnable) {
		dirty = ddEnable;
	}

	public int getCapacity() {
		return capacity;
	}
	public int[] getColumnLengths() {
		return this.columnLengths;
	}

	public final int getColumnCount() {
		return this.columnLengths.length;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	/**
	 * Sets a row value without copying.
	 *
	 * @param row the row index
	 * @param value the row data
	 */
	public void setRawValue(int row, Object value) {
		rowValues[row] = value;
	}

	public final Object getCurrentRawValue() {
		return rowValues[currentRow];
	}

	public final Object getRawValue(int columnPos) {
		return rowValues[columnPos];
	}

	public FieldValue rowAt(int row) {
		return new FieldValue(getValue(row), rowValues[row]);
	}

	public final byte[] getBytes(int row) {
		return BinaryValue.toBytes(rowValues[row]);
	}

	public final void setFieldValue(FieldValue obj) {
		setFieldValue(currentRow, obj);
	}

	public void setCurrentValue(int column, Object value) {
		// column is not used. The whole row value is stored, then all of the row's cell flags are
		// cleared and listeners are notified.
		setCellValue(currentRow, value);
		resetRows(currentRow, 1);
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setCurrentRow(int row) {
		currentRow = row;
	}

	public void setRowCount(int value) {
		rowCount = value;
	}

	public void incrementRowCount() {
		rowCount++;
	}

	/**
	 * Sets the value presence flag of a cell.
	 */
	public void setCellFlag(int row, int column, boolean cellSet) {
		this.cellSet[row][column] = cellSet;
	}

	public boolean isCellSet(int row, int column) {
		return cellSet[row][column];
	}

	public Object getCell(int row, int column) {
		return cells[row][column];
	}
	public void setCell(int row, int column, Object value) {
		// Marks the cell as set; only setCellFlag or resetRows clear the flag again.
		cells[row][column] = value;
		cellSet[row][column] = true;
	}

	public RowListener[] getRowListeners() {
		return rowListeners;
	}


	public void setRowListeners(RowListener[] observers) {
		rowListeners = observers;
	}

	/**
	 * Row values, cells and flags are all sized by capacity, so a row index at or beyond capacity
	 * throws ArrayIndexOutOfBoundsException. The columnLengths array is kept by reference.
	 */
	public AbstractRowBuffer(int capacity, int[] columnLengths) {
		this.capacity = capacity;
		this.columnLengths = columnLengths;
		rowValues = new Object[capacity];
		cellSet = new boolean[capacity][columnLengths.length];
		cells = new Object[capacity][columnLengths.length];
	}


	/**
	 * Clears the cell flags of {@code all} rows starting at {@code rowBreak},
	 * resets reusable row values and notifies the listeners.
	 */
	public void resetRows(int rowBreak, int all) {
		if (all == 1) {
			for (int card = 0; card < columnLengths.length; card++)
				cellSet[rowBreak][card] = false;
			if(rowValues[rowBreak] instanceof ReusableValue){
				((ReusableValue )rowValues[rowBreak]).reset();
			}
			if (rowListeners != null)
				for (int pages = 0; pages < rowListeners.length; pages++)
					rowListeners[pages].rowChanged(rowBreak);
		} else {
			// Covers rows rowBreak to rowBreak+all-1; for example, rowBreak 3 and all 2 reset rows
			// 3 and 4. all of zero or less changes nothing.
			int dpn = all + rowBreak;
			for (int row = rowBreak; row < dpn; row++) {
				for (int card = 0; card < columnLengths.length; card++){
					cellSet[row][card] = false;
				}
				if(rowValues[row] instanceof ReusableValue){
					((ReusableValue )rowValues[row]).reset();
				}
			}
			// Listeners are told only after every row in the range has been cleared, in row order.
			if (rowListeners != null)
				for (int row = rowBreak; row < dpn; row++)
					for (int rules = 0; rules < rowListeners.length; rules++)
						rowListeners[rules].rowChanged(row);
		}
	}

	public final SQLWarning getWarnings() {
		return warnings;
	}

	/**
	 * Adds a warning to the end of the warning chain.
	 */
	public final void addWarning(SQLWarning sQLWarnings) {
		// setNextWarning on the head appends to the end of the existing chain, so older warnings
		// come first.
		if (warnings == null)
			warnings = sQLWarnings;
		else
			warnings.setNextWarning(sQLWarnings);
	}


	public final void clearWarnings() {
		warnings = null;
	}
	/**
	 *  Resets warnings, listeners, row count and the dirty flag.
	 */
	public void clear() {
		// Row values, cells and cell flags are left in place; only the row count, warnings,
		// listeners and the dirty flag are reset.
		warnings = null;
		rowListeners = null;
		setRowCount(0);
	dirty = false;
	}


	/** Stores a copy of the value as the value of the given row. */
	protected void setCellValue(int row, Object value) {
		if (value instanceof Object[]) {
			Object[] params = (Object[]) value;

			// An existing array of the same length is overwritten in place, otherwise a new copy
			// is made. Either way the caller's array is never stored. An existing non-array row
			// value throws ClassCastException here.
			if ((rowValues[row] == null)
					|| (params.length != ((Object[]) rowValues[row]).length))
				rowValues[row] = ArrayUtil.copyObjects(params);
			else
				System.arraycopy(params, 0, rowValues[row], 0, params.length);
		} else if (value == null) {
			rowValues[row] = null;
		} else if (value instanceof BinaryValue
				&& rowValues[row] instanceof BinaryValue) {
			((BinaryValue) rowValues[row]).assign((BinaryValue) value);
		} else if(rowValues[row] instanceof ReusableValue){
			((ReusableValue )rowValues[row]).set(value);
		}else {
			// Any other value must be a DataSource, otherwise ClassCastException is thrown.
			rowValues[row] = ((DataSource) value).clone();
		}
	}

	public void copyCurrentFrom(ColumnSet obj) {
		// This buffer shrinks to a single row 0. obj must be an AbstractRowBuffer with at least as
		// many columns, because of the casts and the array copies.
		currentRow = 0;
		setRowCount(1);
		setCellValue(currentRow, obj.getCurrentRawValue());
		System.arraycopy( ((AbstractRowBuffer)obj ).cellSet[obj.getCurrentRow()], 0, cellSet[currentRow], 0,
				cellSet[currentRow].length);
		// The cell copy is shallow, so both buffers share the same cell value objects.
		System.arraycopy( ((AbstractRowBuffer)obj ).cells[obj.getCurrentRow()], 0 , cells[currentRow], 0,
				cells[currentRow].length);
		if (rowListeners != null)
			for (int rules = 0; rules < rowListeners.length; rules++)
				rowListeners[rules].rowChanged(currentRow);
	}
}
