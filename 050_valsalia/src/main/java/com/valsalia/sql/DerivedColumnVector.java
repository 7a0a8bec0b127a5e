package com.valsalia.sql;

import com.valsalia.global.IntList;

/**
 * Row ids held in an IntList, as a column vector.
 */
public class DerivedColumnVector extends ColumnVector {

	/** The row ids. */
	protected IntList range;

	public DerivedColumnVector(String name, IntList range, int kind) {
		super(name, kind, range.size() * 4);
		this.range = range;
	}

	/**
	 * The row ids a ConcatBinaryColumn holds as keys, each key's number, as ExpressionBinder2
	 * joins it with a vector of another kind.
	 */
	public DerivedColumnVector(ConcatBinaryColumn source) {
		this(source.name, rowIds(source), source.kind);
	}

	private static IntList rowIds(ColumnVector source) {
		IntList ids = new IntList(source.getCount());
		source.copyInto(ids);
		return ids;
	}

	/** The row ids of d within range r (ExpressionBinder2.joinTables). */
	protected static ColumnVector joinRange(String name, DerivedColumnVector d, RangeColumnVector r) {
		return RangeColumnVector.joinWith(name, r, d.range);
	}

	/** A vector with no rows. */
	public static DerivedColumnVector empty(String name) {
		return new DerivedColumnVector(name, new IntList(0), 91);
	}

	/** The row ids in both a and b (an AND of two conditions), with a's kind. */
	protected static ColumnVector join(String name, DerivedColumnVector a, DerivedColumnVector b) {
		return new DerivedColumnVector(name, IntList.intersect(a.range, b.range), a.kind);
	}

	@Override
	public int getCount() {
		return range.size();
	}

	@Override
	public int getByteLength() {
		return range.size() * 4;
	}

	@Override
	protected int getCurrentLength() {
		return range.get(position);
	}

	@Override
	public ScrollableCursor sliceAt(int defEsc) {
		return new IntListVector(range, true, pickEscapeChar(this, defEsc));
	}
}
