package com.valsalia.sql;

import com.valsalia.collection.RangeList;
import com.valsalia.global.IntArrayList;

/**
 * The rows whose numbers lie in a set of key ranges (keySet), as RowIdSet.combineWith and
 * LinkResolver cut another row set to them; walked in range order.
 */
public class KeySetValue extends ColumnValue {
	protected final RangeList keySet;
	private final IntArrayList numbers;

	public KeySetValue(String name, RangeList keySet, int type) {
		this(name, keySet, expand(keySet), type);
	}

	private KeySetValue(String name, RangeList keySet, IntArrayList numbers, int type) {
		super(name, type, numbers.getSize());
		this.keySet = keySet;
		this.numbers = numbers;
	}

	private static IntArrayList expand(RangeList keySet) {
		IntArrayList numbers = new IntArrayList();
		for (int i = 0; i < keySet.size(); i++)
			for (int n = keySet.get(i)[0]; n <= keySet.get(i)[1]; n++)
				numbers.add(n);
		return numbers;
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
