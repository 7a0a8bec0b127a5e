/*
 * Keeps an index entry's head and tail bytes in memory, tests records against index conditions,
 * and writes dirty bytes back to the table's file. evalCondition and evalConditionWith pass each
 * condition column to searchKey, which starts a search over that column's key list in searchRange.
 * Each column's result carries a match bit (1) and an out-of-range-side bit (2 or 4). flushPending
 * moves the table to this entry and writes whichever halves changed, so the dirty flags must be
 * set whenever headBytes or tailBytes are edited.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ItemList;
import com.valsalia.sql.CompareOps;
import com.valsalia.sql.IndexCondition;
import com.valsalia.sql.NodeBase;
import com.valsalia.sql.RecordLayout;

import java.sql.SQLException;

/**
 * Keeps head and tail bytes of an entry and writes them back when they are dirty.
 */
abstract class RecordBuffer extends NodeBase {

	protected byte[] headBytes;
	protected byte[] tailBytes;
	/**
	 * Both flags are cleared by flushPending once the matching bytes have been written.
	 */
	protected boolean headDirty=false, tailDirty=false;
	protected int pendingOffset=0;
	protected short lengthWidth=4;

	protected RecordBuffer(DbfTableBase2 owner) throws SQLException {
		// A root entry has no parent and takes its position from the owning table.
		super(owner, null, owner.position);
	}

	protected RecordBuffer(RecordBuffer parent, int position) throws SQLException {
		super(parent.table, parent, position);
	}

	protected abstract void prepare() throws SQLException;

	/**
	 * Evaluates the condition against the record, using the condition's own keys.
	 */
	protected static int evalCondition(DbfTableBase2 table, byte[] record, int start, IndexCondition condition, RecordLayout layout, boolean externalKeys) throws SQLException {
		return evalColumns(table,record,start,condition.columns,condition.operators,condition.keys,condition.operands,layout,externalKeys);
	}

	/**
	 * Evaluates the condition against the record, using the given keys when externalKeys is set.
	 */
	protected static int evalConditionWith(DbfTableBase2 table, byte[] record, int start, IndexCondition condition, RecordLayout layout, byte[][][] keys, boolean externalKeys) throws SQLException {
		return evalColumns(table,record,start,condition.columns,condition.operators,externalKeys ? keys : condition.keys,condition.operands,layout,externalKeys);
	}

	private static int evalColumns(DbfTableBase2 table, byte[] record, int start, int[] columns, int[] operators, byte[][][] keys,  Object[] operands,  RecordLayout layout, boolean externalKeys) throws SQLException {
		int result = 1;
		for(int index=0;index<columns.length;index++) {
			// Each column's bytes sit in the record at start plus that column's layout offset.
			int state = searchKey(table,record,start+layout.offsets[columns[index]], layout.lengths[columns[index]], keys[index], operators[index], operands[index], externalKeys);
			// Only the first key column's state bits are kept in the result. For example, state 4
			// on that column gives 1|4=5, and the next step drops the match bit, returning 4.
			if(columns[index]==table.keyColumn(0)) result |= state;
			// A failed column clears the match bit and stops the loop. A match that also reports a
			// range side stops the loop as well.
			if((state&1)==0) {
				if((result&1)!=0) result--;
				break;
			} else if((state&2)!=0) {
				break;
			}
		}
  	return result;
	}

	/**
	 * 在给出的KEY缓存中搜索指定的数据
	 * @return 0: no match, 1: match, 2 or 4: outside the range on one side
	 */
	protected final static int searchKey(DbfTableBase2 table, byte[] record, int offset, int length, byte[][] keys, int operator, Object operand, boolean externalKeys) throws SQLException {
		switch(operator) {
			case 1078:
			case 1091:
			case 1081:
			case 1071:
			case 1093:
				break;
			default:
				// For operators other than these five, the compared length is cut to the stored
				// key length.
				if(length>keys[0].length) length = keys[0].length;
		}
	  // The search starts at the middle key. With five keys it begins at index 2, with low 0 and
	  // high 4.
	  return searchRange(table, record, offset, length, keys, operator, operand, (keys.length-1)/2, 0, keys.length-1, externalKeys);
	}

	/**
	 * Searches on the specified range to find one matching key.
	 */
	private final static int searchRange(DbfTableBase2 table, byte[] record, int offset, int length, byte[][] keys, int operator, Object operand, int current, int low, int high, boolean externalKeys) throws SQLException {
		if(operator == 1093) return 1;
	  if(operator == 1091) {
			// Without external keys, the first record's bytes are stored. Later records return 0
			// when their bytes equal the stored value; otherwise they replace it and return 1.
			if(externalKeys) return 1;
			if(keys[current]==null) {
				keys[current] = com.dorlafen.global.ArrayOps.subArray(record, offset, length);
			} else {
				if(table.compareKey(record, offset, length, keys[current])==0) return 0;
				com.dorlafen.global.ArrayOps.copy(record, offset, keys[current], 0, length);
			}
		  return 1;
		}
		int cmp = table.compareKey(record, offset, length, keys[current]);
		// For this index kind, the two out-of-range codes 2 and 4 are swapped.
		boolean reversed = table.flags[0]&&(table instanceof NtxIndexFile);
		switch(operator) {
			case 1078:
			if(cmp==0 || cmp==Integer.MAX_VALUE) return 1;
			// The search steps up one key at a time while the record compares at or above the
			// current key.
			if(current<high) {
				if(cmp>=0) return searchRange(table,record,offset,length,keys,operator,operand,current+1,low,high,externalKeys);
				return reversed ? 2 : 4;
			} else {
				if(cmp>0) return reversed ? 4 : 2;
				return 1; //EQ
			}

			case 1081:
			if(cmp==0 || cmp==Integer.MAX_VALUE) return 1;
			// This is a binary search. With five keys, cmp>0 at index 2 gives low 3, so the middle
			// is (3+4)/2=3.
			if(cmp > 0) low = current+1;
			else high = current-1;
			int middle = (low+high)/2;
			if(low <= high && middle!=current) return searchRange(table,record,offset,length,keys,operator,operand,middle,low,high,externalKeys);
			if(cmp>0) return current < keys.length-1 ? 0 : reversed ? 4 : 2; // LT
			else return (current > 0) ? 0 : reversed ? 2 : 4; // GT

			case 1071:
			if(cmp==0 && length==table.keyLength) return 1; // EQ
			if(cmp==0 || cmp==Integer.MAX_VALUE) { // LIKE
				byte[] value = com.dorlafen.global.ArrayOps.subArray(record, offset, length);
			  // Trailing padding is trimmed before the pattern match. It is treated as zero bytes
			  // when the last byte is zero, and as spaces otherwise.
			  if(value.length>0) value = com.dorlafen.global.ArrayOps.trimRight(value, value[value.length-1]==0 ? (byte)0 : (byte)' ');
				Object matched;
				if(table instanceof DbfColumn) {
					DbfColumn column = (DbfColumn)table;
					switch(column.codePage) {
						case 0:
						case 1:
						case 2:
							matched = com.valsalia.text.LikeMatcher.like(DbfColumn.toSortKey(value, column.kind), (Object[])operand, '`', null);
							break;
						// With any other code page, a prefix hit counts as a match and no pattern
						// is tested.
						default:
							return 1;
					}
				} else {
				  matched = com.valsalia.text.LikeMatcher.like(value, (Object[])operand, '`', null);
				}
				if(matched instanceof Boolean && ((Boolean)matched).booleanValue()) return 1;
				return 0;
			}
			if(cmp>0) return reversed ? 4 : 2;
			return reversed ? 2 : 4;

			default:
			return reversed ? CompareOps.matchReversed(cmp, operator) : CompareOps.match(cmp, operator);

		}
	}

	protected final ItemList buildPacket() throws SQLException {
		ItemList list = new ItemList(20);
		writeTo(list);
		// The list is reversed only for tables flagged this way that are not NtxIndexFile. For
		// NtxIndexFile, searchRange swaps the side codes instead.
		if(table.flags[0] && !(table instanceof NtxIndexFile)) {
			list.reverse();
		}
		return list;
	}

	protected abstract void writeTo(ItemList list)throws SQLException;
	protected abstract void bindValues(com.dorlafen.global.IntCallback callback, byte[][] keys, int position,  Object operand, int mode) throws SQLException;
	protected abstract void bindRecord(com.dorlafen.global.IntCallback callback, IndexCondition condition, final RecordLayout layout) throws SQLException;
	protected abstract boolean compareBytes(byte[] record,int offset) throws SQLException;
	protected abstract boolean matchBytes(byte[] record,int offset) throws SQLException;

	/**
	 * 	将已修改的头部与尾部字节写回文件中
	 */
	protected final boolean flushPending() throws SQLException {
		// moveTo is always called, even when nothing is dirty. A true result from it is passed on
		// as the return value.
		boolean moved = ((DbfTableBase2)table).moveTo(headDirty||tailDirty);
		if(headDirty&&tailDirty) {
			((DbfTableBase2)table).getFileHandle().writePair(offset,headBytes,tailBytes);
			headDirty = tailDirty = false;
			moved = true;
		} else if(headDirty) {
			((DbfTableBase2)table).getFileHandle().write(offset,headBytes);
			headDirty=false;
			moved = true;
		} else if(tailDirty) {
			((DbfTableBase2)table).getFileHandle().write(offset+headBytes.length,tailBytes);
			tailDirty=false;
			moved = true;
		}
		return moved;
	}

}
