/*
 * Abstract fixed-size row buffer. values holds one object per row, while cellDirty and cellValues
 * hold a flag and a value per column for each row, and the constructor sizes all three once.
 * currentRow selects the row that current, currentValue, set and copyFrom work on, and subclasses
 * supply valueAt and setEntry. Writing a row through setValue or copyFrom also invalidates that
 * row in every dependent computed column. SQL warnings collect into one chain until they are
 * cleared.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Copyable;

import java.sql.SQLWarning;

public abstract class ResultTable {
	public transient boolean dirty = false;
	public int rowCount;
	public int columnCount;
	public int currentRow;
	//使用Object可用一个数组中存放不同对象
	public Object[] values = null;
	public int state;
	public Object[][] cellValues = (Object[][]) null;
	public boolean[][] cellDirty = (boolean[][]) null;
	protected ComputedColumn[] dependents;
	private SQLWarning warnings = null;

	public abstract Object valueAt(int row);

	public final Object current() {
		// This goes through the subclass's valueAt, whereas currentValue below reads the values
		// array directly.
		return this.valueAt(this.currentRow);
	}

	public byte[] currentBytes() {
		return ValueUtil.toByteArray(this.current());
	}

	public long currentLong() {
		return ValueUtil.toLongValue(this.current());
	}

	public final Object currentValue() {
		return this.values[this.currentRow];
	}

	public final BytesValue currentEntry() {
		return (BytesValue) this.currentValue();
	}

	public final Object get(int rowIndex) {
		return this.values[rowIndex];
	}

	public final BytesValue entryAt(int rowIndex) {
		return (BytesValue) this.get(rowIndex);
	}

	public final byte[] bytesAt(int rowIndex) {
		return ( (BytesValue) this.get(rowIndex)).getBytes();
	}

	protected abstract void setEntry(int rowIndex, ValueWrapper val);

	protected final void set(ValueWrapper val) {
		this.setEntry(this.currentRow, val);
	}

	protected void setValue(int row, Object value) {
		// The row's dirty flags are cleared after storing, so a freshly set row counts as
		// unchanged.
		this.assignValue(row, value);
		this.clearRange(row, 1);
	}

	public ResultTable(int rowSize, int columnSize) {
		this.rowCount = rowSize;
		this.columnCount = columnSize;
		this.values = new Object[rowSize];
		this.cellDirty = new boolean[rowSize][columnSize];
		this.cellValues = new Object[rowSize][columnSize];
	}

	/**
	 * Resets the dirty flags and invalidates the dependents for rows offset through
	 * offset+length-1. For example, offset 2 and length 3 touch rows 2, 3 and 4. The length 1
	 * branch gives the same result for a single row.
	 */
	public void clearRange(int offset, int length) {
		if (length == 1) {
			for (int i = 0; i < columnCount; i++) {
				this.cellDirty[offset][i] = false;
			}
			if (this.dependents != null) {
				for (int i = 0; i < this.dependents.length; i++) {
					this.dependents[i].invalidate(offset);
				}
			}
		}
		else {
			int count = length + offset;
			for (int x = offset; x < count; x++) {
				for (int i = 0; i < columnCount; i++) {
					this.cellDirty[x][i] = false;
				}
			}
			if (this.dependents != null) {
				for (int x = offset; x < count; x++) {
					for (int i = 0; i < this.dependents.length; i++) {
						this.dependents[i].invalidate(x);
					}
				}
			}
		}
	}

	protected SQLWarning getWarnings() {
		return warnings;
	}

	public void addWarning(SQLWarning source) {
		// The first warning heads the chain. Later ones go through setNextWarning, which appends
		// them to the end of that chain.
		if (warnings == null) {
			warnings = source;
		}
		else {
			warnings.setNextWarning(source);
		}
	}

	protected void clearWarnings() {
		warnings = null;
	}

	/**
	 * Only warnings, dependents, state and dirty are reset; values, cellValues and cellDirty are
	 * left as they are.
	 */
	protected void reset() {
		warnings = null;
		dependents = null;
		state = 0;
		dirty = false;

	}

	/**
	 * Existing row storage is reused where possible: an array of equal length is copied element by
	 * element into the current array, and a BytesValue is assigned into an existing BytesValue.
	 * Otherwise the row gets a fresh copy, and any other non-null source must be Copyable or the
	 * cast fails.
	 */
	protected void assignValue(int row, Object source) {
		if (source instanceof Object[]) {
			Object[] oo = (Object[]) source;
			if (values[row] != null && oo.length == ( (Object[]) values[row]).length) {
				System.arraycopy(oo, 0, values[row], 0, oo.length);
			}
			else {
				values[row] = ArrayUtil.copy(oo);
			}
		}
		else if (source == null) {
			values[row] = (Object) null;
		}
		else if (source instanceof BytesValue && values[row] instanceof BytesValue) {
			( (BytesValue) values[row]).assign( (BytesValue) source);
		}
		else {
			values[row] = ( (Copyable) source).clone();
		}
	}

	/**
	 * Copies the source's current row into row 0 and sets state to 1. The flag and value copies
	 * use this table's column count, so the source needs at least as many columns. Dirty flags are
	 * copied as they are, not cleared as in setValue.
	 */
	protected void copyFrom(ResultTable source) {
		this.currentRow = 0;
		this.state = 1;
		this.assignValue(this.currentRow, source.currentValue());
		System.arraycopy(source.cellDirty[source.currentRow], 0, this.cellDirty[this.currentRow], 0, this.cellDirty[this.currentRow].length);
		System.arraycopy(source.cellValues[source.currentRow], 0, this.cellValues[this.currentRow], 0, this.cellValues[this.currentRow].length);
		if (this.dependents != null) {
			for (int i = 0; i < this.dependents.length; i++) {
				this.dependents[i].invalidate(this.currentRow);
			}
		}
	}
}
