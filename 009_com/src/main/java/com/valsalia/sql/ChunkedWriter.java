package com.valsalia.sql;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongVisitor;
import com.valsalia.aggregate.Expression;
import java.sql.SQLException;

/**
 * Node that keeps its stored bytes in two parts, head and tail, each with its own dirty flag.
 * flushPending writes head at position and tail directly after it, at position + head.length.
 */
public abstract class ChunkedWriter extends IndexNode {

	public byte[] head;

	public boolean headDirty = false;

	public byte[] tail;

	public boolean tailDirty = false;

	public int offset = 0;

	private int length;

	public int getLength() {
		return length;
	}

	public void setLength(int v) {
		length = v;
	}

	protected ChunkedWriter(IndexStore store) throws SQLException {

		// A new node is placed at the store's current file length, which is the end of the file.
		// Its length is the store's node length.
		super(store, null, store.fileLength);
		this.setLength(store.getNodeLength());
	}

	protected ChunkedWriter(ChunkedWriter other, long handle)
			throws SQLException {
		// A node built from another shares its store, has it as parent and keeps its length, but
		// sits at the given handle.
		super(other.store, other, handle);
		setLength(other.getLength());

	}

	protected abstract void resetState() throws SQLException;

	/**
	 * Receives data read for this node.
	 * 
	 * @param buf
	 *            buffer holding the data
	 * @throws SQLException
	 * @return 0 by default
	 */
	public int onData(byte[] buf) throws SQLException {
		return 0;
	}

	/**
	 * Checks the key in id against the segments of the cursor.
	 * 
	 * @param store
	 *            index store used for comparing
	 * @param id
	 *            key bytes
	 * @param offset
	 *            start of the key in id
	 * @param cursor
	 *            search conditions
	 * @param columns
	 *            column offsets and lengths inside the key
	 * @param isNot
	 *            flag
	 * @throws SQLException
	 * @return bit flags, see evalSegmentList
	 */
	protected static int evalSegments(IndexStore store, byte[] id, int offset,
			SearchCursor cursor, ColumnLayout columns, boolean isNot)
			throws SQLException {
		return evalSegmentList(store, id, offset, cursor.columns, cursor.operators,
				cursor.values,cursor.converters, columns, isNot);
	}

	/**
	 * Like evalSegments, but uses the given segments instead of the cursor's
	 * values when isNot is set.
	 * 
	 * @param cursor
	 *            search conditions
	 * @param segments
	 *            segments used when isNot is set
	 */
	protected static int evalSegmentsWith(IndexStore store, byte[] id,
			int offset, SearchCursor cursor, ColumnLayout columns,
			byte[][][] segments, boolean isNot) throws SQLException {
		return evalSegmentList(store, id, offset, cursor.columns, cursor.operators, isNot
				? segments
				: cursor.values, cursor.converters, columns, isNot);
	}

	/**
	 * Evaluates each indexed column condition in turn.
	 * 
	 * @param indexCols
	 *            ordinal of each column
	 * @param indexOps
	 *            operator code of each column
	 * @param indexValues
	 *            compared segments of each column
	 * @param indexConverts
	 *            converted values of each column
	 * @param isNot
	 *            flag
	 * @return bit 1: match; bit 2 and bit 4: the search must move on
	 */
	private static int evalSegmentList(IndexStore store, byte[] id, int offset,
			int indexCols[], int[] indexOps,
			byte[][][] indexValues, Object[] indexConverts, 
			ColumnLayout columns, boolean isNot) throws SQLException {
		// Bit 1 (match) is set at the start. Only the leading key column (toIndexOffset(0)) ORs in
		// its result, so direction bits 2 and 4 come only from that column. For example, a leading
		// column returning 2 gives 1|2 = 3, then the mismatch branch drops bit 1, leaving 2.
		int indexOnTop = 1;
		for (int i = 0; i < indexCols.length; i++) {
			int ret = evalColumn(store, id, offset+ columns.offsets[indexCols[i]],
					columns.lengths[indexCols[i]], indexValues[i],
					indexOps[i],indexConverts[i], isNot);
			if(indexCols[i]==store.toIndexOffset(0))
				indexOnTop |= ret;
			if ((ret & 1) == 0) { // mismatch: clear the match bit and stop
				// Subtract only when bit 1 is set, so the direction bits are never disturbed.
				if ((indexOnTop & 1) != 0)
					indexOnTop--;
				break;
			}
			// the search must be repositioned, stop here
			if ((ret & 2) != 0) {
				break;
			}
		}
		return indexOnTop;
	}

	/**
	 * Compares one column of the key with its segments.
	 * 
	 * @return 1 on match; 2 or 4 for the direction to move on; 0 unsatisfied
	 * 
	 */
	protected final static int evalColumn(IndexStore store, byte[] id, int offset,
			int fieldLengthTmp, byte[][] ranges, int compare,Object valueConvert, boolean isNot)
			throws SQLException {
		// These operators compare the whole field. All others compare only as many bytes as the
		// first segment holds: a 10-byte field against a 4-byte segment compares 4 bytes, which
		// makes it a prefix comparison.
		switch (compare) {
			case 1071 :
			case 1078 :
			case 1081 :
			case 1091 :
			case 1093 :
				break;
			default :
				if (fieldLengthTmp > ranges[0].length)
					fieldLengthTmp = ranges[0].length;
		}
		// The search starts at the middle segment with bounds 0..length-1. For example, 5 segments
		// start at segment 2.
		return searchKeyRange(store, id, offset, fieldLengthTmp,
				ranges, compare,valueConvert, (ranges.length - 1) / 2,0,ranges.length-1,
				isNot);
	}

	private final static int searchKeyRange(IndexStore store, byte[] id, int offset,
			int fieldLengthTmp, byte[][] ranges, int compare,Object valueConvert, int seg, 
			int minSeg, int maxSeg, boolean isNot) throws SQLException {
		// 1093 matches without comparing. With 1091, ranges[seg] holds the previous key and is
		// overwritten in place. A key equal to the previous one returns 0. The slot must be at
		// least fieldLengthTmp bytes long.
		switch(compare){
			case 1093 :
			return 1;
		case 1091 :
			if (isNot)
				return 1;
			else{
				if(ranges[seg] == null){
					ranges[seg] = ByteUtil.copyOf(id, offset, fieldLengthTmp);
				}
				else{
					int cmp  = store.compare(id, offset, fieldLengthTmp, ranges[seg]);
					if(cmp==0){
						return 0; //not match
					}
					// keep the current key
					ByteUtil.copy(id, offset, ranges[seg],0,fieldLengthTmp);
				}
				return 1;
			}
		}
		boolean ascend = !store.isDescending();
		// Integer.MAX_VALUE from compare is handled like equality by 1071, 1078 and 1081.
		int cmp = store.compare(id, offset, fieldLengthTmp, ranges[seg]);
		switch (compare) {
		case 1071 :
			// A full-length equal key matches without evaluating the expression.
			if(cmp==0&&fieldLengthTmp==store.keyLength){
				return 1;
			}
			Boolean b;
			if (cmp == 0 || cmp == Integer.MAX_VALUE) {
				byte[] keyText = ByteUtil.copyOf(id, offset, fieldLengthTmp);
				// Trailing padding is stripped before evaluation: zero bytes if the last byte is
				// zero, otherwise spaces. For example, "AB  " becomes "AB".
				if (keyText.length > 0)
				{
					byte tail = keyText[keyText.length - 1];
					keyText = ByteUtil.trimTrailing(keyText, tail ==0?(byte) 0:(byte) 0x0020);
				}
				if(store instanceof ConnectionInfo) {
					ConnectionInfo ci = (ConnectionInfo) store;
					// Only encoding modes 0 to 2 are converted and evaluated. Any other mode
					// accepts the key as a match.
					switch(ci.encodingMode){
						case 0:
						case 1:
						case 2:
						keyText = ConnectionInfo.convertKey(keyText, ci.encoding);
						break;
						default:{
							return 1;
						}
							
					}
					
				}
				b = Expression.evaluate(keyText, (Object[]) valueConvert, 96,null);
				// Only a Boolean true counts as a match. Any other result is 0.
				if (b instanceof Boolean&&((Boolean) b).booleanValue())  //found   
					return 1;
				else
					return 0;
			} else {   
				// In an ascending index, a key above the value returns 2 and a key below returns
				// 4. A descending index swaps them.
				if (cmp > 0) // right
					return ascend?2:4;
				else // left
					return ascend?4:2;
			}
		case 1078 :
			if (cmp == 0||cmp == Integer.MAX_VALUE) {
				return 1;
			}
			// 1078 walks up the segments while the key is not below the current one. At the last
			// segment, a key not above it matches.
			if (seg<maxSeg) { // test the next range
				if (cmp >= 0){
					return searchKeyRange(store, id, offset, fieldLengthTmp, ranges, compare,valueConvert,seg + 1, minSeg, maxSeg, isNot);
				}
				return ascend?4:2;
			} 
			else { // at the last range
				if (cmp <= 0){
					return 1;
				}
				return ascend?2:4;
			}
		case 1081 :
			if (cmp == 0||cmp == Integer.MAX_VALUE) {
				return 1;
			}
			// binary search over the ranges
			if (cmp > 0) {
				minSeg = seg + 1;
			} else {
				maxSeg = seg - 1;
			}
			if (minSeg > maxSeg || seg == (seg = (minSeg + maxSeg) / 2)) {
				// no more ranges to test
				if (cmp > 0){
					// When the key falls between two segments, the result is 0. Past the last
					// segment or before the first, a direction code is returned instead.
					return seg< ranges.length  - 1?0: ascend?2:4;
				}
				return seg > 0 ? 0 :ascend?4:2;
			}
			return searchKeyRange(store, id, offset, fieldLengthTmp, ranges, compare,valueConvert, seg, minSeg, maxSeg, isNot);

		default :
			// All other operators map cmp to a code, reversed for a descending index.
			return store.isDescending()? SqlExpression.reverseCompareCode(cmp, compare):SqlExpression.compareCode(cmp, compare);		
		}

	}

	protected final LongArrayList buildBuffer()
	throws SQLException {
		LongArrayList buf = new LongArrayList(20L);
		serialize(buf);
		// The handles are sorted only when flags[0] is set and the index is ascending. Otherwise
		// they stay in serialize order.
		if(store.flags[0]&&!store.isDescending()) //sort if ascending
			buf.sort();
		return buf;
	}
	
	public abstract void serialize(LongArrayList buf) throws SQLException;

	public abstract void bindRow(LongVisitor lv, byte[][] raw, int offset, Object offsetOrCondition,int flag) throws SQLException;

	public abstract void bindColumns(LongVisitor lv, SearchCursor cursor, ColumnLayout columns)
			throws SQLException;

	protected abstract boolean fetchHead(byte[] id,long handle) throws SQLException;

	protected abstract boolean fetchTail(byte[] id,long handle) throws SQLException;

	/**
	 * Writes the dirty head and tail parts.
	 * 
	 * @throws SQLException
	 * @return true if anything was written
	 */
	public final boolean flushPending( ) throws SQLException {
		// The result of seekFirst is what gets returned when nothing is dirty. When both parts are
		// dirty they go out in a single writeBoth call.
		boolean done = ((IndexStore)store).seekFirst(headDirty||tailDirty);
		if(headDirty&&tailDirty){ //both parts in one call
			((IndexStore)store).getWriter().writeBoth(position,head,tail);	
			headDirty = false;
			tailDirty = false;
			done=true;
		}
		else{
			if(headDirty){
				((IndexStore)store).getWriter().write(position,head);
				headDirty = false;
				done=true;
			}
			// The tail offset depends on head.length, so head must be set whenever the tail is
			// dirty. Each flag is cleared only after its write returns.
			if(tailDirty){
				((IndexStore)store).getWriter().write(position+head.length,tail);
				tailDirty = false;
				done=true;
			}
		}
		return done ;
	}
}
