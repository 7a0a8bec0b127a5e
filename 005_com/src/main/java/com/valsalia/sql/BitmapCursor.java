/*
 * Holds a cursor's row ids as a LongList and builds new cursors from intersections and filters of
 * two row sets. A cursor built as read-only keeps the list it was given until its first change. At
 * that point setKey, setFetchDirection, updateAt, bind and setFrom each swap in a new LongList
 * built from the old one and clear the flag. nextRow sorts the ids while tracking their original
 * slots. writeRow then binary-searches that sorted result to map a row number back to its slot.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongList;

public class BitmapCursor extends RowWriter {
	/**
	 * Entry count is its getPosition(), not the length of its backing array.
	 */
	protected transient LongList rowIndex;

	public BitmapCursor(LongList recordIndex, boolean isReadOnly, int direction) {
		super(isReadOnly, direction);
		this.rowIndex = recordIndex;
	}

	/**
	 * Holding the source's lock keeps its count and entries stable while they are read one by one.
	 * The result is always writable.
	 */
	public BitmapCursor(BitmapCursor list) {
		super(false, list.direction);
		synchronized (list) {
			rowIndex = new LongList(list.getCount());
			for (long i = 0; i < list.getCount(); i++) {
				rowIndex.add(list.getLongAt(i));
			}
		}
	}

	/**
	 * Same as the copy above, but reads from a ListRowWriter with an int index.
	 */
	public BitmapCursor(ListRowWriter list) {
		super(false, list.direction);
		synchronized (list) {
			rowIndex = new LongList(list.getCount());
			for (int i = 0; i < list.getCount(); i++) {
				rowIndex.add(list.getLongAt(i));
			}
		}
	}

	public long getCount() {
		return rowIndex.getPosition();
	}

	/**
	 * Appends value. A read-only cursor switches to its own list first, so only the first write
	 * pays for that swap.
	 */
	public synchronized void setKey(long value) {
		if (this.readOnly) {
			this.rowIndex = new LongList(rowIndex);
			this.readOnly = false;
		}
		this.rowIndex.add(value);
	}

	/**
	 * Removes the entry at index pos, with the same swap-before-write step as setKey.
	 */
	public synchronized void setFetchDirection(int pos) {
		if (this.readOnly) {
			this.rowIndex = new LongList(rowIndex);
			this.readOnly = false;
		}
		this.rowIndex.removeAt(pos);
	}

	/**
	 * Overwrites the entry at off with value converted by NumericBytes.toLong.
	 */
	public synchronized void updateAt(int off, Object value) {
		if (readOnly) {
			rowIndex = new LongList(rowIndex);
			readOnly = false;
		}
		rowIndex.set(off, NumericBytes.toLong(value));
	}

	protected long getLongAt(long index) {
		return rowIndex.advance(index);
	}

	protected byte[] getBytesAt(long index) {
		return ByteCodec.longToBytes(getLongAt(index));
	}

	/**
	 * The intersection of both id lists, keeping a's direction.
	 */
	protected final static AbstractRowCursor intersectRows(BitmapCursor a, BitmapCursor b) {
		return new BitmapCursor(LongList.intersect(a.rowIndex, b.rowIndex), false, a.direction);
	}

	protected final static AbstractRowCursor intersectRows(ScopeRowidCursor a, BitmapCursor b) {
		return new BitmapCursor(LongRangeSet.filterByBits(a.scope, b.rowIndex), false, a.direction);
	}

	/**
	 * The ids of a that pass b's bitmap bits; direction resets to 0.
	 */
	protected final static AbstractRowCursor filterRows(BitmapCursor a, BitmapRowidCursor b) {
		return new BitmapCursor(LongList.filter(a.rowIndex, b.bitmap.getBits()), false, 0);
	}

	/**
	 * The runtime type of the filtered result decides the cursor kind: a LongList gives a
	 * BitmapCursor, anything else a ScopeRowidCursor.
	 */
	protected final static AbstractRowCursor intersectRows(BitmapCursor a, ScopeRowidCursor b) {
		LongList set = LongRangeSet.filterByRange(a.rowIndex, b.scope);
		if (set instanceof LongList)
			return new BitmapCursor((LongList) set, false, 0);
		else
			return new ScopeRowidCursor((LongRangeSet) (Object) set, false, 0);
	}

	@Override
	protected synchronized void bind(AbstractDataSource source) {
		if (readOnly) {
			rowIndex = new LongList(rowIndex);
			readOnly = false;
		}
		// Appends the source's length as a new id.
		rowIndex.add(source.getLength());
	}

	@Override
	protected synchronized void setFrom(AbstractMetaDataSet metadata) throws SQLException {
		if (readOnly) {
			rowIndex = new LongList(rowIndex);
			readOnly = false;
		}
		// Appends the metadata snapshot, converted to a long.
		rowIndex.add(NumericBytes.toLong(metadata.getSnapshot()));
	}

	@Override
	protected Object[] nextRow() throws SQLException {
		// Only the first getPosition() entries are copied, because the backing array may be longer
		// than the count.
		long[] longArray = new long[(int) rowIndex.getPosition()];
		System.arraycopy(rowIndex.getData(), 0, longArray, 0, longArray.length);
		int[] permutation = new int[longArray.length];
		for (int i = 0; i < permutation.length; i++) {
			permutation[i] = i;
		}
		// Sorts ids and slots together, which lets writeRow map back. Example: ids [30,10,20]
		// become [10,20,30] with permutation [1,2,0].
		ArrayUtil.sort(longArray, permutation, 0, longArray.length);
		return new Object[] { longArray, permutation };
	}

	@Override
	protected int writeRow(Object[] context, AbstractMetaDataSet metadata) throws SQLException {
		long[] longArray = (long[]) context[0];
		int[] permutation = (int[]) context[1];
		int index = ArrayUtil.binarySearch(longArray, 0, (long) longArray.length, metadata.getRowNumber());
		if (index >= 0) {
			return permutation[index];
		}
		return index;
	}
}
