/*
 * Abstract node for walking an expression index: it tests stored key bytes against per-column
 * boundary keys and collects matching row numbers. The static evaluate methods reduce each
 * candidate to bit flags. Bit 1 means the candidate passes, and bits 2 and 4 say whether later
 * records can still match. Subclasses bind boundaries and parameters, read or skip page bytes and
 * list row numbers through writeTo. buildPacket gathers those row numbers, and flushPending writes
 * changed head and tail buffers back to the index's current segment.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.LongList;
import com.dorlafen.global.LongCollection;
import com.valsalia.aggregate.ColumnSet;
import java.sql.SQLException;

public abstract class IndexFilter extends IndexNode {

	public byte[] pendingHead;
	public boolean headDirty = false;
	public byte[] pendingTail;

	public boolean tailDirty = false;
	public int rowCount = 0;
	
	private int bufferSize;
	
	public int getBufferSize() {
		return bufferSize;
	}
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * The root filter uses the index root page (length, read from the header) as its page id and the row-number size as its
	 * buffer size.
	 */
	protected IndexFilter(ExpressionIndex index) throws SQLException {
		super(index, null, index.length);
		this.setBufferSize(index.getShift());		
	}

	/**
	 * A child node shares its parent's index and buffer size and differs only by its page id.
	 */
	protected IndexFilter(IndexFilter parent, long pageId) throws SQLException {
		super(parent.index, parent, pageId);
		this.setBufferSize(parent.getBufferSize());	
	}

	protected abstract void checkState() throws SQLException;

	/**
	 * The base implementation treats every stored key as equal.
	 */
	public int compareBytes(byte[] storedKey) throws SQLException {
		return 0;
	}

	protected static int evaluateColumns(ExpressionIndex index,byte[] candidate, int offset,
			TypedCells cellInfo, IndexedArrays offsetInfo,
			boolean skipStartFlag) throws SQLException {
		return evaluateKeys(index,candidate, offset,
				cellInfo.columnIndexes, cellInfo.types, cellInfo.cells,
				cellInfo.columnValues, offsetInfo, skipStartFlag);

	}

	protected static int evaluateColumnsWith(ExpressionIndex index,byte[] candidate, int offset,
			TypedCells cellInfo, IndexedArrays offsetInfo, byte[][][] c2e,
			boolean fromAggregate) throws SQLException {
		return evaluateKeys(index,candidate, offset,
				cellInfo.columnIndexes, cellInfo.types,
				fromAggregate ? c2e : cellInfo.cells, cellInfo.columnValues,
				offsetInfo, fromAggregate);

	}

	private static int evaluateKeys(ExpressionIndex index,byte[] candidate, int offset,
			int[] columnIndexes, int[] types, byte[][][] cells,
			Object[] columnValues, IndexedArrays offsetInfo,
			boolean fromAggregate) throws SQLException {

		// Bit 1 starts set and stays set only if every evaluated column passes; bits 2 and 4 come
		// only from the column whose index equals index.getScale(0).
		int result = 0;
		result |= 1;
		for (int i = 0; i < columnIndexes.length; i++) {
			int mc = evaluateKey(index,candidate, offset
					+ offsetInfo.indexes[columnIndexes[i]],
					offsetInfo.counts[columnIndexes[i]],
					cells[i],
					types[i],
					columnValues[i], fromAggregate);
			if (columnIndexes[i] == index.getScale(0))
				result |= mc;
			// A failing column clears bit 1 and stops the loop; a passing column that also sets
			// bit 2 stops it too, so later columns are not evaluated.
			if ((mc & 1) == 0) {
				if ((result & 1) != 0)
					result--;
				break;
			} else {
				if ((mc & 2) != 0)
					break;
			}
		}
		return result;
	}

	protected final static int evaluateKey(ExpressionIndex index,byte[] candidate, int offset,
			int count, byte[][] boundary, int type, Object value,
			boolean fromAggregate) throws SQLException {

		switch (type) {
		case 1071:
		case 1078:
		case 1081:
		case 1091:
		case 1093:
			break;
		default:
			// For types outside the five listed, the compare length is clipped to the first
			// boundary's length, e.g. a 12-byte field against 8-byte boundaries compares 8 bytes.
			if (count > boundary[0].length)
				count = boundary[0].length;
		}

		// The search starts in the middle of the full boundary range, e.g. five boundaries give
		// middle 2, left 0, right 4.
		return searchKey(index,candidate, offset, count, boundary, type, value,
				(boundary.length - 1) / 2, 0, (boundary.length - 1),
				fromAggregate);
	}

	private static final int searchKey(ExpressionIndex index, byte[] candidate, int offset,
			int count, byte[][] boundary, int type, Object value, int middle,
			int left, int right, boolean fromAggregate) throws SQLException {
		if (type == 1093)
			return 1;

		// For this type, boundary[middle] holds the previous key: the first candidate is copied
		// in, a candidate equal to it returns 0, and any other candidate overwrites it and passes.
		// The aggregate path skips this and always passes.
		if (type == 1091) {

			if (fromAggregate) {
				return 1;
			} else {
				if (boundary[middle] == null)
					boundary[middle] = ArrayUtil.copyRange(candidate,
							offset, count);
				else {
					if (index.compareKeyAt(candidate,
							offset, count, boundary[middle]) == 0) {
						// ignore further items
						return 0;
					} else {
						ArrayUtil.copyInto(candidate,
								offset, boundary[middle], 0, count);
					}
				}
				return 1;
			}
		}

		int mc = index.compareKeyAt(candidate, offset,
				count, boundary[middle]);

		// When nullable[0] is set, every 2 and 4 below swap roles.
		boolean descending = index.nullable[0];

		switch (type) {

		case 1071:

			// A zero compare over exactly the key length (size) is taken as NULL and passes.
			if (mc == 0 && count == index.size) // NULL
				return 1;

			// Integer.MAX_VALUE from compareKeyAt is handled like an equal compare here and in the
			// cases below.
			if (mc == 0 || mc == Integer.MAX_VALUE) {
				byte[] field = ArrayUtil.copyRange(candidate, offset,
						count);
				// The trailing byte handed to replaceTrailing is 0 when the field ends in a zero
				// byte and 0x20 otherwise.
				if (field.length > 0)
					field = ArrayUtil.replaceTrailing(field,
							(field[field.length - 1] == (byte) 0) ? (byte) 0
									: (byte) 0x20);

				Object result=null;
				
				if (index instanceof DbfTable) {
					DbfTable dbf = (DbfTable) index;
					// Only code pages 0 to 2 have their bytes mapped through defaultValue before
					// evaluation; any other code page passes without evaluating.
					switch (dbf.codePage) {
					case 0:
					case 1:
					case 2:
						byte[] u16 = DbfTable.mapBytes(field,
								dbf.defaultValue);
						result=  ColumnSet.evaluate(u16, (Object[]) value,
								96, null);
						break;
					default:
						return 1;
					}
				} else
					result=  ColumnSet.evaluate(field, (Object[]) value,
							96, null);
				
				// Only a Boolean true result passes; any other result, including null, rejects the
				// candidate.
				if ((result instanceof Boolean)&&(Boolean) result)
					return 1;
				else
					return 0;
			}

			if (mc > 0)
				// 位于后一条记录之后，随后的记录可能有符合要求的记录
				return descending ? 4 : 2;
			else
				// 位于后一条记录之前，随后的记录不可能再有符合要求的记录
				return descending ? 2 : 4;

		case 1078:

			if (mc == 0 || mc == Integer.MAX_VALUE)
				return 1;// consistent, continue scaning normally
			// The boundaries are walked upward one at a time while the candidate compares at or
			// above them, e.g. with three boundaries a start at 1 moves to 2; a candidate below a
			// non-last boundary ends the scan (4 ascending).
			if (middle < right) {
				if (mc >= 0)
					return searchKey(index,candidate, offset, count, boundary, type, value,
							middle + 1, left, right, fromAggregate);
				else
					return descending ? 2 : 4;
			} else {
				// At the last boundary, a candidate still above it yields 2 ascending, and one
				// below it passes.
				if (mc > 0)
					return descending ? 4 : 2;
				else
					return 1;

			}

		case 1081:

			if (mc == 0 || mc == Integer.MAX_VALUE)
				return 1;// consistent, continue scaning normally
			// binary search over the boundary keys
			if (mc > 0)
				left = middle + 1;
			else
				right = middle - 1;
			// Binary search, e.g. five boundaries, middle 2, candidate above it: left becomes 3
			// and the search continues at 3; an unchanged midpoint or an empty range ends it.
			int next = (left + right) / 2;
			if (left <= right && next != middle)
				return searchKey(index,candidate, offset, count, boundary, type, value,
						next, left, right, fromAggregate);
			// Beyond the last boundary gives 2 ascending and before the first gives 4; a candidate
			// that falls between two boundaries returns 0.
			if (mc > 0) {
				if (middle >= boundary.length - 1)
					return descending ? 4 : 2;
				return 0;
			}
			if (middle <= 0)
				return descending ? 2 : 4;
			return 0;

		default:
			// Other types map the raw comparison through ComparisonNode's compare codes, using the
			// inverted mapping on descending indexes.
			if (descending)
				mc = ComparisonNode.invertedCompareCode(mc, type);
			else
				mc = ComparisonNode.compareCode(mc, type);
			return mc;

		}
	}
	
	protected final LongList buildPacket() throws SQLException {
		
		LongList packet = new LongList(20L);
		writeTo(packet);
		
		// The row numbers are sorted when flags[0] is set on an ascending index; otherwise they
		// stay in the order writeTo gave them.
		if(index.flags[0]&&(!index.nullable[0])){
			packet.sort();
		}
		
		return packet;
	}

	public abstract void writeTo(LongList param) throws SQLException;

	public abstract void bindParams(LongCollection param,byte[][] boundary, int keyIndex,
			Object keyVal, int ComOperator) throws SQLException;

	public abstract void bind(LongCollection binders,TypedCells cellInfo, IndexedArrays offsetInfo) throws SQLException;

	
	protected abstract boolean readBytes(byte[] data, long length) throws SQLException;
	protected abstract boolean skipBytes(byte[] data, long length) throws SQLException;
	
	final public boolean flushPending() throws SQLException {
		
		// flushRows is asked to flush when either buffer is dirty, and its result is kept so the
		// method also reports updates made there.
		boolean updated = ((ExpressionIndex) index).flushRows(headDirty || tailDirty);

		// The head is stored at pageId and the tail right after it at pageId + pendingHead.length,
		// so a tail-only write still depends on pendingHead for its offset.
		if (headDirty && tailDirty) {
			((ExpressionIndex) index).currentSegment().writePair(pageId,
					pendingHead, pendingTail);
			headDirty = false;
			tailDirty = false;
			updated = true;
		} else if (headDirty) {
			((ExpressionIndex) index).currentSegment().writeFully(pageId,
					pendingHead);
			headDirty = false;
			updated = true;
		} else if (tailDirty) {
			((ExpressionIndex) index).currentSegment().writeFully(pageId
					+ pendingHead.length, pendingTail);

			tailDirty = false;
			updated = true;
		}

		return updated;
	}

}
