package com.valsalia.sql;

import java.sql.SQLWarning;

/**
 * Holds a block of rows. values and nullFlags are both rows by columns.
 */
public abstract class Handle {

	/**
	 * chained warnings
	 */
	private SQLWarning warnings = null;

	public transient boolean busy = false;

	/**
	 * data row count
	 */
	public int rowCount;
	/** The number of rows the buffer holds room for (a fetch's batch). */
	public int fetchSize;
	/**
	 * field count
	 */
	public int columnCount;
	public int currentRow;
	public int caseIndex;
	/**
	 * data values
	 */
	public Object[][] values = null;
	/**
	 * null info
	 */
	public boolean[][] nullFlags = null;
	protected ValueHolder[] listeners;

	/**
	 * Constructor
	 * @param rows int
	 * @param columns int
	 */
	public Handle(int rows, int columns) {
		super();
		this.rowCount = rows;
		this.fetchSize = rows;
		this.columnCount = columns;
		nullFlags = new boolean[rows][columns];
		values = new Object[rows][columns];
	}

	/**
	 * clean data values
	 * @param row int start row
	 * @param rows int row count
	 */
	public void clearRows(int row, int rows) {
		// Only null flags and listener load marks are reset; values stay in place. A rows value of
		// 0 or less does nothing.
		if ( (rows) == 1) {
			for (int j = 0; j < columnCount; j++) {
				nullFlags[row][j] = false;
			}
			if (listeners != null) {
				for (int j = 0; j < listeners.length; j++) {
					listeners[j].clearLoaded(row);
				}
			}
		}
		else if (rows > 1) {
			// Row 4 with rows 3 clears rows 4, 5 and 6. row + rows must not exceed rowCount.
			int endRow = row + rows;
			for (int i = row; i < endRow; i++) {
				for (int j = 0; j < columnCount; j++) {
					nullFlags[i][j] = false;
				}
			}
			if (listeners != null) {
				for (int i = row; i < endRow; i++) {
					for (int j = 0; j < listeners.length; j++) {
						listeners[j].clearLoaded(i);
					}
				}
			}
		}
	}

	//============================================================
	protected SQLWarning getWarnings() {
		return warnings;
	}

	public void addWarning(SQLWarning w) {
		if (warnings == null) {
			warnings = w;
		}
		else {
			// setNextWarning attaches w after the last warning already chained.
			warnings.setNextWarning(w);
		}
	}

	protected void clearWarnings() {
		warnings = null;
	}

	/**
	 * clears warnings, listeners and state flags
	 */
	protected void reset() {
		// values, nullFlags and the row counters are kept.
		warnings = null;
		listeners = null;
		caseIndex = 0;
		busy = false;
	}

}
