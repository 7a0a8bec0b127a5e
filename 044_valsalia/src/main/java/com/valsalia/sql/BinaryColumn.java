/*
 * Column view over a ByteRowList, where the cursor position picks a row whose bytes are read as an
 * int. concatenate builds a new column from the intersection of the two sources, keeping the left
 * column's type.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryColumn extends ColumnBase {
	com.valsalia.rowset.ByteRowList source;

	public BinaryColumn(String name, com.valsalia.rowset.ByteRowList rows, int kind) {
		super(name, kind, rows.getSize());
		source = rows;
	}

	public int size() {
		return source.getSize();
	}

	/**
	 * Estimates the size as first row length times row count: 10 rows of 4 bytes gives 40. With no
	 * rows, or a null first row, it returns the plain row count.
	 */
	public int capacity() {
		int size = source.getSize();
		if (size > 0) {
			byte[] first = source.getRow(0);
			if (first != null) {
				size = first.length * size;
			}
		}
		return size;
	}

	protected byte[] getBytes() {
		return source.getRow(position);
	}

	protected int currentValue() {
		return com.valsalia.global.ByteUtil.toInt(this.getBytes());
	}

	public CellValue get(int column) {
		return new ByteRangeList(source, true, resolveType(this, column));
	}

	public static final BinaryColumn concatenate(String name, BinaryColumn left, BinaryColumn right) throws SQLException {
		return new BinaryColumn(name, com.valsalia.rowset.ByteRowList.intersect(left.source, right.source), left.type);
	}

}
