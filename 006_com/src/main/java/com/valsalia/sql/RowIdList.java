/*
 * Holds row ids as longs in a LongList and supports appending, removing and replacing ids,
 * intersecting two lists and an indexed lookup. While the descending flag is set, the list is
 * treated as shared, so the first synchronized mutator copies it and clears the flag. getValue
 * builds a sorted index once, and apply then searches that index for each expression value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.valsalia.global.LongList;
import java.sql.SQLException;

/**
 * A list of row identifiers
 */
public class RowIdList extends ExecutableCommand {
	protected transient LongList rowIds;

	public RowIdList(LongList rows, boolean hasBlockInfo, int order) {
		super(hasBlockInfo, order);
		rowIds = rows;
	}

	public RowIdList(RowIdList src) {
		super(false, src.order);
		// Locking the source keeps its size and elements consistent during the copy, because its
		// mutators are synchronized on it.
		synchronized (src) {
			rowIds = new LongList(src.size());
			for (int i = 0; i < src.size(); ++i)
				rowIds.add(src.getLongAt(i));
		}
	}

	public int size() { return rowIds.size(); }
	/**
	 * The bytes are decoded to an int id and appended through truncate.
	 */
	public void append(byte[] value)        { truncate(ByteUtils.toInt(value)); }
	public synchronized void truncate(int rowid) {
		// copy a shared list before modifying it
		if (descending) {
			rowIds = new LongList(rowIds);
			descending = false;
		}
		rowIds.add(rowid);
	}
	public synchronized void setNull (int pos) {
		if (descending) {
			rowIds = new LongList(rowIds);
			descending = false;
		}
		rowIds.remove(pos);
	}
	public synchronized void setBytes(int i, byte[] b) {
		if (descending) {
			rowIds = new LongList(rowIds);
			descending = false;
		}
		rowIds.set(i, ByteUtils.toInt(b));
	}

	protected long getLongAt(int pos) { return rowIds.get(pos); }
	protected byte[] getBytesAt(int pos) { return ByteUtils.toBytes(getLongAt(pos)); }
	protected int getIntAt(int pos) throws SQLException {
	  // Narrows the stored long to an int, dropping its high bits.
	  return (int)getLongAt(pos);
	}
	protected final static SequenceCursor intersect(RowIdList A, RowIdList B) {
		LongList c = LongList.intersect(A.rowIds, B.rowIds);
		// The result carries no block info and keeps the order of A.
		return new RowIdList(c, false, A.order);

	}

	/**
	 * A visitor that is not a RowCountTracker fails the cast and is read as a BinaryVisitor
	 * instead.
	 */
	protected void process(CommandVisitor v) {
		try {
			rowIds.add(((RowCountTracker)v).count);
		}catch(Exception e){
			BinaryVisitor src=(BinaryVisitor)v;
			append(src.data);
		}
	}

	protected void readFrom(AbstractExpression expr) throws SQLException {
		rowIds.add(expr.intValue());
	}

	protected Object getValue() throws SQLException {
		long[] f = new long[rowIds.size()];
		System.arraycopy(rowIds.elements(), 0, f, 0, rowIds.size());
		int[] v = new int[f.length];
		for(int i=0;i<v.length;i++) v[i] = i;
		// Sorts the ids and carries their original indexes along in v. For example, ids 30, 10, 20
		// give f = 10, 20, 30 and v = 1, 2, 0.
		ByteArrayUtil.sort(f, v, 0, f.length);
		return new Object[]{f,v};
	}
	protected int apply(Object cache,AbstractExpression expr) throws SQLException {
		Object[] all =(Object[])cache;
		long f[]=(long[])all[0];
		int v[]=(int[])all[1];
		int idx=ByteArrayUtil.binarySearch(f,0,f.length, expr.intValue());
		// A hit returns the id's position in rowIds; for example, 20 maps to 2 in the case above.
		// A miss returns the negative search result unchanged.
		if(idx>=0) return v[idx];
		return idx;
	}
}
