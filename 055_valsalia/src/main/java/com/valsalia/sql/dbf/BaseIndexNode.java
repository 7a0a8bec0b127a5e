/*
 * Keeps the shared state and key search of an index tree node that is cached and read from an
 * index file. Each node holds its file offset, a header buffer and a data buffer with dirty flags,
 * and the parent it was reached from. Subclasses load their bytes and walk children through
 * collect, writeTo, find and insert, then call flush to write back whatever changed. The static
 * search and searchRange compare one entry's key with pairs of bounds in keys and return bit
 * flags. In the subclass shown, flag 1 reports the entry, flag 2 stops the scan and flag 4 skips
 * the entry's child.
 */
package com.valsalia.sql.dbf;

import com.valsalia.bytes.BinaryCodec;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CacheEntry;
import com.valsalia.global.IntList;
import com.valsalia.global.IntSink;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ExpressionNode2;

import java.sql.SQLException;

abstract class BaseIndexNode extends CacheEntry {
	protected DbfIndexBase file;
	protected BaseIndexNode parent = null;
	protected byte[] header;
	protected boolean headerDirty = false;
	protected byte[] data;
	protected boolean dataDirty = false;
	/**
	 * offset is the node's byte position in the file and also its identity for equals and
	 * hashCode. count is the number of entries, and pointerSize is the width of each child or
	 * record pointer.
	 */
	protected int offset = 0, count = 0, pointerSize = 4;
	protected final static int MAX_DEPTH = 512; //Prevent recursive tree loading
	/**
	 * Distance from the root; each child constructor sets it to its parent's depth plus one and
	 * checks it against MAX_DEPTH.
	 */
	private int depth = 0;

	abstract protected void collect(IntSink sink, BinaryExpr expr, byte[][] keys, int keyCnt) 
			throws SQLException;
	
	/**
	 * A Number holding the same value as offset also matches, so a node and its integer offset
	 * compare equal, which agrees with hashCode returning the offset.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof BaseIndexNode))
			return this.offset == ((BaseIndexNode)obj).offset;
		if ((obj instanceof Number))
			return this.offset == ((Number)obj).intValue();
		return false;
	}

	public int hashCode() {
		return this.offset;
	}
	
	/**
	 * Root constructor: the offset is taken from file.keyCount and depth stays 0.
	 */
	protected BaseIndexNode(DbfIndexBase file)
	{
		this.file = file;
		this.offset = this.file.keyCount;
	}
	/**
	 * A child whose offset equals its parent's, or which lies deeper than MAX_DEPTH, fails with an
	 * error, so a page pointing back at itself or a longer cycle in the file ends loading instead
	 * of recursing forever.
	 */
	protected BaseIndexNode(BaseIndexNode parent, int offset) throws SQLException {
		this.parent = parent;
		this.file = parent.file;
		this.offset = offset;
		this.depth = parent.depth + 1;
		if (offset != parent.offset && this.depth <= MAX_DEPTH)
			return;
		throw SQLState.SQLException("Please reindex index expression " + this.file.indexName + ": Found some recursive information at:" + parent.offset, 143360);
	}

	abstract protected void load() throws SQLException;

	/**
	 * Operators other than 35, 36, 76 and 82 compare only as many bytes as the first bound holds.
	 * keys holds pairs, with bound k of side s at keys[k*2+s]. The search starts at the middle
	 * pair, so six keys give pairs 0 to 2 and a start at pair 1.
	 */
	protected static final int search(DbfIndexBase file, byte[] bytes, int pos, int length, byte[][] keys, int i, BinaryExpr expr) 
			throws SQLException {
		switch (expr.operator) {
		case 35:
		case 36:
		case 76:
		case 82:
			break;
		default:
			if (length > keys[0].length)
				length = keys[0].length;
			break;
		}
		return searchRange(file, bytes, pos, length, keys, i, expr, (keys.length / 2 - 1)/2, 0, keys.length/2 - 1);
	}

	/**
	 * The caller shown passes side 0 for leaf entries and side 1 for branch entries. When the file
	 * is a descending NtxIndexFile, asc is false and flags 2 and 4 swap, so the stop and skip
	 * decisions follow the reversed key order.
	 */
	private static final int searchRange(DbfIndexBase file, byte[] bytes, int pos, int length, byte[][] keys, int side, BinaryExpr expr, int off, int min, int max) 
			throws SQLException {
		if (expr.operator == 76)
			return 1;
		else if (expr.operator == 82) {
			if (side%2 == 1)
				return 1;
			if (keys[off*2 + side] == null) 
				keys[off*2 + side] = ArrayUtil.copyRange(bytes, pos, length); 
			else {
				int res = (file instanceof NtxIndexTag?compareKey(file, bytes, pos, length, keys[off*2+side]):ArrayUtil.compareRange(bytes, pos, length, keys[off*2+side]));
				if (res != 0) 
					ArrayUtil.copyBytes(bytes, pos, keys[off*2 + side], 0, length);
				else return 0;
			}
			return 1;
		}
		byte[] ckey = keys[off*2 + side];
		int res = (file instanceof NtxIndexTag?compareKey(file, bytes, pos, length, ckey):ArrayUtil.compareRange(bytes, pos, length, ckey));
		boolean asc = (!file.descending) || (!(file instanceof NtxIndexFile));
		switch (expr.operator) {
		case 33:
			// Operator 33 matches at once on an equal compare over the whole key length, and a
			// strict difference stops or skips. Otherwise, when only a shorter prefix was equal or
			// the result is Integer.MAX_VALUE, the full key is evaluated against expr.right.
			if ((res == 0) && (length == file.keyLength))
				return 1;
			if (res != 0 && res != Integer.MAX_VALUE) {
				if (res > 0)
					return asc?2:4;
				return asc?4:2;
			}
			byte[] copy = ArrayUtil.copyRange(bytes, pos, file.keyLength);
			Boolean result;
			if (file instanceof DBFExtendedTable){
				DBFExtendedTable thisFile = (DBFExtendedTable)file;
				// Only code pages 0 to 2 are decoded before evaluation; any other code page
				// reports the entry without evaluating it.
				switch (thisFile.codePageId){
		        case 0:
		        case 1:
				case 2:
					result = BinaryExpr.evaluate(DBFExtendedTable.decodeWithLength(copy, thisFile.codePageId), (Object[])expr.right, 0, null);
					break;
				default:
					return 1;
				}
			}
			else result = BinaryExpr.evaluate(copy, (Object[])expr.right, 0, null);
			if ((result instanceof Boolean) && result.booleanValue())
				return 1;
			return 0;
		case 36:
			// Operator 36 works like this while pairs remain: an entry below the current bound
			// skips its child, and an entry above moves on to the next pair. At the last pair, an
			// entry above stops the scan and one below is reported.
			if (!(res == 0 || res == Integer.MAX_VALUE)){
				if (off < max) {
					if (res < 0)
						return asc?4:2;
					return searchRange(file, bytes, pos, length, keys, side, expr, off+1, min, max);	
				}
				return res > 0?(asc?2:4):1;
			}
			return 1;
		case 35:
			if (res != 0 && res != Integer.MAX_VALUE) {
				// binary search over the key ranges
				if (res > 0)
					min = off + 1;
				else max = off - 1;
				int mid = (min + max)/2;
				if (min <= max && mid != off)
					return searchRange(file, bytes, pos, length, keys, side, expr, mid, min, max);
				// Narrowing has ended. An entry above the last pair stops the scan and one below
				// the first pair skips its child. Anything in between is neither reported nor
				// stops the scan.
				if (res > 0) {
					if (off >= keys.length / 2 - 1)
						return asc?2:4;
					return 0;
				}
				if (off <= 0)
					return asc?4:2;
				return 0;
			}
			return 1;
		default:
			// Any other operator maps the compare result to flags through ExpressionNode2, using
			// one method for ascending order and another for descending.
			return asc?ExpressionNode2.encodedSizeBig(res, expr.operator):ExpressionNode2.encodedSizeSmall(res, expr.operator);
		}
	}
	
	protected final static int compareKey(DbfIndexBase file, byte[] bytes, int pos, int length, byte[] key) { 
		int res,
			type = file.flushChanges();
		
		// The comparator is chosen by file.flushChanges(): 91 compares plain bytes, 2 uses
		// compareRaw, and any other value compares the keys' bytes unsigned from the first.
		if (type == 91)
			res = BinaryCodec.compareBytes(bytes, pos, length, key, 0, key.length);
		else if (type == 2)
			res = compareRaw(bytes, pos, key, 0);
		else res = ArrayUtil.compareBytes(bytes, pos, length, key, 0, key.length);
		return res;
	}

	private static final int compareRaw(byte[] b1, int offset1, byte[] b2, int offset2) { 
		// Compares a leading byte and then 10 bytes from position 2, ignoring any length, with
		// single bytes compared as signed values. Keys whose second byte is -3 sort before all
		// others. Among such keys, both the leading-byte order and the 10-byte order are reversed.
		if ((b1[offset1 + 1] == -3) || (b2[offset2 + 1] == -3)){
			if (b1[offset1 + 1] == b2[offset2 + 1]) {
				if (b1[offset1] == b2[offset2])
					return -ArrayUtil.compareBytes(b1, offset1+2, 10, b2, offset2+2, 10);
				if (b1[offset1] < b2[offset2])
					return 1;
				return -1;
			}
			if (b1[offset1 + 1] == -3)
				return -1;
			return 1;
		}
		if (b1[offset1] == b2[offset2])
			return ArrayUtil.compareBytes(b1, offset1+2, 10, b2, offset2+2, 10);
		if (b1[offset1] < b2[offset2])
			return -1;
		return 1;
	}
	
	/**
	 * Gathers the record numbers of this subtree in entry order. For a descending file other than
	 * NtxIndexFile the list is then sorted.
	 */
	protected final IntList toBuffer() throws SQLException {
		IntList b = new IntList(20);
		this.writeTo(b);
		if (this.file.descending && !(this.file instanceof NtxIndexFile))
			b.sort();
		return b;
	}
	
	abstract protected void writeTo(IntList list) throws SQLException;
	
	abstract protected boolean find(byte[][] keys, int record) throws SQLException;

	abstract protected boolean insert(byte[][] keys, int record) throws SQLException;
	
	/**
	 * The result starts as the value of file.seekNext() and becomes true whenever bytes are
	 * written. When both parts are dirty they go out in one writePairAt at offset. Data alone is
	 * written just after the header, at offset plus header.length.
	 */
	protected final boolean flush() throws SQLException {
		boolean flushed = this.file.seekNext();
		if (this.headerDirty && this.dataDirty) {
			this.file.getFile().writePairAt(this.offset, this.header, this.data);
			this.headerDirty = false;
			this.dataDirty = false;
			flushed = true;
		} else if (this.headerDirty) {
			this.file.getFile().writeAt(this.offset, this.header);
			this.headerDirty = false;
			flushed = true;
		} else if (this.dataDirty) {
			this.file.getFile().writeAt(this.offset + this.header.length, this.data);
			this.dataDirty = false;
			flushed = true;
		}
		return flushed;
	}
}
