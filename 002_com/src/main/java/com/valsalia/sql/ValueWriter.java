/*
 * Wraps a RangeSet of row positions as a ResultCursor and adds or removes positions under
 * synchronization. When readOnly is set, a change first replaces the set with new RangeSet(buffer)
 * and then clears readOnly. The static helpers intersect or optimize position sets and return
 * CompleteRows when the result is an IntList, otherwise a new ValueWriter.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.IntList;
import com.valsalia.data.RangeList;

public class ValueWriter extends ResultCursor {
	protected transient RangeSet buffer;
	
	public int rowCount() { return buffer.getSize(); };

	public ValueWriter(RangeSet v, boolean constraint, int meta) {
		super(constraint, meta);
		buffer = v;
	}

	public void insertRow(byte[] bytes) {
		// The bytes are decoded with ByteCodec.toInt() and added as a position.
		truncateAt(ByteCodec.toInt(bytes));
	}

	public synchronized void truncateAt(int portion) {
		if (readOnly) {
			buffer = new RangeSet(buffer);
			readOnly = false;
		}
		buffer.add(portion);
	}

	public synchronized void deleteAt(int portion) {
		if (readOnly) {
			buffer = new RangeSet(buffer);
			readOnly = false;
		}
		buffer.remove(portion);
	}

	public synchronized void setBytesAt(int position, byte[] bytes) {
		if (readOnly) {
			buffer = new RangeSet(buffer);
			readOnly = false;
		}
		buffer.remove(position);
		buffer.add(ByteCodec.toInt(bytes));
	}

	protected int getIntAt(int index) {
		return buffer.get(index);
	}

	/**
	 * Both cursors' sets go to RangeSet.intersect(); any result that is not an IntList is cast to
	 * RangeSet.
	 */
	protected final static ResultCursor combine(ValueWriter fc1, ValueWriter fc2) {
		Object v1 = RangeSet.intersect(fc1.buffer, fc2.buffer);
		// The intersection can come back as an IntList (few rows), which is then wrapped in CompleteRows.
		if (v1 instanceof IntList) {
			return new CompleteRows((IntList) v1, false, 0);
		}

		return new ValueWriter((RangeSet) v1, false, 0);
	}

	/**
	 * Always returns CompleteRows, built from RangeSet.filterMembers() of fc's set and rfc's
	 * source rows.
	 */
	protected final static ResultCursor combineWith(ValueWriter fc,
			IndexCursor rfc) {
		return new CompleteRows(RangeSet.filterMembers(fc.buffer,
				rfc.source.getRows()), false, 0);
	}

	/**
	 * Same IntList-or-RangeSet split as combine(), applied to RangeSet.optimize() of c.
	 */
	public final static ResultCursor fromSource(RangeList c) {
		Object v1 = RangeSet.optimize(c);
		if (v1 instanceof IntList) {
			return new CompleteRows((IntList) v1, false, 0);
		}

		return new ValueWriter((RangeSet) v1, false, 0);
	}
}
