package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;

/**
 * A result of row numbers kept in a list, in the order they were found.
 */
public class IndexedRows extends ColumnBase {
	protected IntList rows;

	public IndexedRows(String name, IntList rows, int type) {
		super(name, type, rows.size() << 2);
		this.rows = rows;
	}

	/** The row numbers of a result kept as four-byte row keys. */
	public IndexedRows(BinaryColumn column) {
		this(column.name, toList(column), column.type);
	}

	private static IntList toList(BinaryColumn column) {
		IntList list = new IntList(column.size());
		for (int i = 0; i < column.size(); i++) {
			list.add(ByteUtil.toInt(column.source.getRow(i)));
		}
		return list;
	}

	/** A result without rows. */
	public static final IndexedRows empty(String name) {
		return new IndexedRows(name, new IntList(0), 80);
	}

	public int size() {
		return rows.size();
	}

	public int capacity() {
		return rows.size() << 2;
	}

	protected int currentValue() {
		return rows.get(position);
	}

	public CellValue get(int column) {
		return new ArrayCellValue(rows, true, resolveType(this, column));
	}

	protected static final IndexedRows intersect(String name, IndexedRows left, IndexedRows right) {
		return new IndexedRows(name, IntList.intersection(left.rows, right.rows), left.type);
	}

	protected static final IndexedRows intersectFilter(String name, IndexedRows left, BitSetColumn right) {
		return new IndexedRows(name, IntList.filterContained(left.rows, right.bitSet.getWords()), left.type);
	}

	protected static final IndexedRows intersectIndex(String name, IndexedRows left, IntScopeRowidList right) {
		return new IndexedRows(name, IntList.intersection(right.rowids, left.rows), left.type);
	}

	protected static final IndexedRows intersectIndexReversed(String name, IntScopeRowidList left, IndexedRows right) {
		return new IndexedRows(name, IntList.intersection(left.rowids, right.rows), left.type);
	}
}
