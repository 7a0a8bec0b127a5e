/*
 * Wraps a list of long values as a cursor result and builds new results by intersecting that list
 * with other lists, bit sets or range sets. The list's position at construction becomes the cursor
 * size. A sparse form of the list is built on first request and then shared by later callers.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BitmapResult extends AbstractCursor {
	transient volatile com.dorlafen.global.LongIntMap byteCache;
	com.dorlafen.global.LongList bits;

	public final static BitmapResult empty(String key) {
		return new BitmapResult(key, new com.dorlafen.global.LongList(0), 0);
	}

	/**
	 * Double-checked locking: because the field is volatile, the first caller builds the sparse
	 * form once under this object's lock, and later callers read it without locking.
	 */
	protected com.dorlafen.global.LongIntMap getByteCache() {
		if (byteCache == null) {
			synchronized (this) {
				if (byteCache == null) {
					byteCache = bits.toSparse();
				}
			}
		}
		return byteCache;
	}

	public BitmapResult(String name, com.dorlafen.global.LongList bits, int kind) {
		super(name, kind, bits.getPosition());
		this.bits = bits;
	}

	public BitmapResult(ValueColumn column) {
		super(column.label, column.kind, column.size());
		// Holds the column's lock while every item is converted to a long and copied. Other code
		// that synchronizes on the column therefore cannot change it in the middle of the copy.
		synchronized (column) {
			bits = new com.dorlafen.global.LongList(column.size());
			for (int i = 0; i < column.size(); i++) {
				bits.add(NumericBytes.toLong(column.items.get3(i)));
			}
		}
	}

	public long size() {
		return bits.getPosition();
	}

	public long getTotal() {
		// The value depends on the length of the backing array, not on size(); the length is
		// shifted left by three, so an array of 4 longs gives 32.
		return bits.getData().length << 3;
	}

	protected long nextRaw() {
		return bits.advance(position);
	}

	public AbstractRowCursor getAt(int i) {
		return new BitmapCursor(bits, true, resolveType(this, i));
	}

	public final static BitmapResult intersect(String key, BitmapResult left, BitmapResult right)
			throws SQLException {
		return new BitmapResult(key, com.dorlafen.global.LongList.intersect(left.bits, right.bits),
				left.kind);
	}

	protected final static BitmapResult intersectWith(String key, BitmapResult left,
			BitmapScope right) {
		// Gathers the set bits of the scope's bitmap into a list sized to its cardinality, then
		// intersects that list with the left list; the result takes the left operand's kind.
		com.dorlafen.global.LongList bits = new com.dorlafen.global.LongList(right.bitmap.cardinality());
		right.bitmap.collectSetBits(bits);
		return new BitmapResult(key, com.dorlafen.global.LongList.intersect(left.bits, bits), left.kind);
	}

	protected final static BitmapScope intersectCompound(String key, BitmapScope left,
			BitmapScope right) {
		return new BitmapScope(key, com.valsalia.cache.BitSet.and(left.bitmap, right.bitmap));
	}

	protected final static BitmapScope intersectGroup(String key, BitmapScope left,
			com.dorlafen.global.LongCursor right) {
		return new BitmapScope(key, com.valsalia.cache.BitSet.remap(left.bitmap, right));
	}

	protected final static BitmapResult intersectIndexed(String key, BitmapResult left,
			IntScopeRowidList right) {
		return new BitmapResult(key, LongRangeSet.filterByRange(left.bits, right.rangeSet), left.kind);
	}

	protected final static BitmapResult intersectIndexedRev(String key, IntScopeRowidList left,
			BitmapResult right) {
		return new BitmapResult(key, LongRangeSet.filterByBits(left.rangeSet, right.bits), left.kind);
	}

	protected void drainLongs(com.dorlafen.global.LongList list) {
		list.insertAll(0, bits);
	}
}
