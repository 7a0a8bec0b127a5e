package com.valsalia.sql;

import com.valsalia.global.BitmapIndex;
import com.valsalia.global.IntList;

/**
 * The records from first to last as a column vector, as ExpressionBinder2.joinTables combines it
 * with the other kinds: with another range, the records both hold; with a list or a set of row
 * ids (DerivedColumnVector, RowIdScope), the ids inside the range.
 */
public class RangeColumnVector extends ColumnVector {
	protected final int first;
	protected final int last;

	public RangeColumnVector(String name, int first, int last, int kind) {
		super(name, kind, Math.max(0, last - first + 1) * 4);
		this.first = first;
		this.last = last;
	}

	protected static ColumnVector join(String name, RangeColumnVector a, RangeColumnVector b) {
		return new RangeColumnVector(name, Math.max(a.first, b.first), Math.min(a.last, b.last), a.kind);
	}

	/** The ids of ids within range r, in their order. */
	protected static ColumnVector joinWith(String name, RangeColumnVector r, BitmapIndex ids) {
		IntList inside = new IntList(ids.size());
		for (int i = 0; i < ids.size(); i++)
			if (ids.get(i) >= r.first && ids.get(i) <= r.last)
				inside.add(ids.get(i));
		return new DerivedColumnVector(name, inside, r.kind);
	}

	@Override
	public int getCount() {
		return Math.max(0, last - first + 1);
	}

	@Override
	public int getByteLength() {
		return getCount() * 4;
	}

	@Override
	protected int getCurrentLength() {
		return first + position;
	}

	@Override
	public ScrollableCursor sliceAt(int defEsc) {
		IntList ids = new IntList(getCount());
		for (int id = first; id <= last; id++)
			ids.add(id);
		return new IntListVector(ids, true, pickEscapeChar(this, defEsc));
	}
}
