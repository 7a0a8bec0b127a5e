package com.valsalia.sql;

import com.valsalia.global.BitVector;
import com.valsalia.global.IntArrayList;

/**
 * The rows a condition selects, kept as one bit per row number (rows), as KeyedArray and
 * LinkResolver intersect it with other row sets; walked in row-number order.
 */
public class RowSelection extends ColumnValue {
	protected final BitVector rows;
	private final IntArrayList numbers;

	public RowSelection(String name, BitVector rows, int type) {
		super(name, type, rows.cardinality());
		this.rows = rows;
		this.numbers = rows.toIntList();
	}

	public int getRowCount() {
		return numbers.getSize();
	}

	public int getTotalLength() {
		return numbers.getSize() * 4;
	}

	protected int getDataLength() {
		return numbers.get(cursor);
	}

	public RowCursor getElementAt(int orderMode) {
		return new KeyedArray(name, numbers, type).getElementAt(orderMode);
	}
}
