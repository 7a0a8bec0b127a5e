package com.valsalia.sql;

import com.valsalia.global.RowBitmap;

/**
 * A cached result held as a bitmap of row numbers, walked in ascending order. Written from
 * AbstractRowCursor, which makes one of a fetched bitmap and of its row-number conditions
 * (BitmapResults.wrap).
 */
public class BitmapResult extends CachedResult {
	final RowBitmap bits;
	private int position = -1;

	public BitmapResult(String key, RowBitmap bits, int order) {
		super(key, order);
		this.bits = bits;
	}

	@Override
	public int count() {
		return this.bits.cardinality();
	}

	@Override
	public void reset() {
		this.position = -1;
	}

	@Override
	public boolean next() {
		int end = this.bits.length();
		while (++this.position < end)
			if (this.bits.contains(this.position))
				return true;
		return false;
	}

	@Override
	public int current() {
		return this.position;
	}

	@Override
	public int byteSize() {
		return this.bits.words().length * 4;
	}

	@Override
	public AbstractRowSelection toSelection(int order) {
		return new BitSetCursor(this.bits, true);
	}
}
