package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.RowBitmap;

/**
 * Row ids set in a RowBitmap, as a column vector. IndexedQuery hands it the bitmap a lazy index
 * search fills, so the ids are read from the bitmap at each reset, not when it is built.
 */
public class BitmapColumnVector extends ColumnVector {

	/** The rows found. */
	protected final RowBitmap rows;
	private IntList ids;

	public BitmapColumnVector(String name, RowBitmap rows) {
		super(name, 91, rows.cardinality() * 4);
		this.rows = rows;
	}

	private IntList ids() {
		if (ids == null)
			ids = rows.getRows();
		return ids;
	}

	@Override
	public void reset() {
		super.reset();
		ids = null;
	}

	@Override
	public int getCount() {
		return rows.cardinality();
	}

	@Override
	public int getByteLength() {
		return rows.cardinality() * 4;
	}

	@Override
	protected int getCurrentLength() {
		return ids().get(position);
	}

	@Override
	public ScrollableCursor sliceAt(int defEsc) {
		return new IntListVector(ids(), true, pickEscapeChar(this, defEsc));
	}
}
