package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * Holds the row of a source that is being indexed, so that index expressions bound to it
 * (IndexBuilder.bind) read their columns from that row.
 */
public abstract class ResultHandler {
	/** Values of the current row's columns. */
	protected Object[] values = new Object[0];
	protected int row;

	/** A column whose value is column i of the current row. */
	public ColumnMeta column(final int i, final String name) {
		return new ColumnMeta() {
			public String getName() {
				return name;
			}

			public Object getValue() {
				return i < values.length ? values[i] : null;
			}
		};
	}

	/** Number of the source's column named name, or -1. */
	protected abstract int columnOf(String name) throws java.sql.SQLException;
}
