/*
 * Base for nodes of an on-disk index tree. Each node records its file offset, parent and depth,
 * and holds key and node byte buffers with dirty flags that flushPending writes back at offset and
 * at offset + keyBytes.length. The root constructor takes its offset from the tag's pointerWidth.
 * searchKey and searchRange compare a key with the entries loaded into outBuf for a Condition and
 * report FOUND, NOT_FOUND, or on which side the key lies. Subclasses supply key collection,
 * insertion and removal.
 */
package com.valsalia.sql.dbf;

import com.valsalia.data.NumberCodec;
import com.valsalia.expression.Condition;
import com.valsalia.global.BaseNode;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.OperatorCompare;

import java.sql.SQLException;
import java.sql.Types;

abstract class KeyNode extends BaseNode {
	protected IndexTag table;
	protected KeyNode parent = null;
	protected byte[] keyBytes;
	protected boolean keyDirty = false;
	protected byte[] nodeBytes;
	protected boolean nodeDirty = false;
	protected int offset = 0;
	protected int level = 0;
	protected int blockSize = 4;
	protected static final int MAX_DEPTH = 512;
	private int depth = 0;

	protected KeyNode(IndexTag index) {
		table = index;
		offset = index.pointerWidth;
	}

	protected KeyNode(KeyNode parentNode, int newOffset) throws SQLException {
		parent = parentNode;
		table = parentNode.table;
		offset = newOffset;
		depth = parentNode.depth + 1;
		// Only the direct parent's offset is checked; a longer loop is stopped once depth passes
		// MAX_DEPTH.
		if (newOffset == parentNode.offset || depth > MAX_DEPTH) {

			throw SQLState.SQLException("Please reindex index expression " + this.table.expressionText + ": Found some recursive information at:" + parentNode.offset, 143360);
		}
	}

	/**
	 * Nodes are equal by file offset, and a node also equals any Number whose int value is its
	 * offset.
	 */
	public boolean equals(Object other) {
		if (other instanceof KeyNode) {
			return this.offset == ((KeyNode) other).offset;
		} else {
			if (other instanceof Number) {
				return this.offset == ((Number) other).intValue();
			} else {
				return false;
			}
		}
	}

	public int hashCode() {
		return offset;
	}

	protected abstract void updateCase() throws SQLException;

	/**
	 * For operators other than 35, 36, 76 and 82, the compared length is capped at the entry
	 * length. Entries sit at even outBuf indexes plus outOffset, so there are outBuf.length/2 of
	 * them, and the search starts in the middle; e.g. 10 slots give entries 0–4 and start at 2.
	 */
	protected static final int searchKey(IndexTag index, byte[] key, int keyOffset, int len, byte[][] outBuf, int outOffset, Condition cond) throws SQLException {
		switch (cond.operator) {
		case 35:
		case 36:
		case 76:
		case 82:
			break;
		default:
			if (len > outBuf[0].length) {
				len = outBuf[0].length;
			}
		}
		return searchRange(index, key, keyOffset, len, outBuf, outOffset, cond, (outBuf.length / 2 - 1) / 2, 0, outBuf.length / 2 - 1);
	}

	private static final int searchRange(IndexTag index, byte[] key, int keyOffset, int len, byte[][] outBuf, int outOffset, Condition cond, int idx, int left, int right) throws SQLException {
		// AFTER and BEFORE tell on which side of the entry the key sorts; descending tags swap them
		final int NOT_FOUND = 0, FOUND = 1, AFTER = 2, BEFORE = 4;
		byte[] buf;
		if (cond.operator == 76) {
			return FOUND;
		}
		// Operator 82 passes only a key that differs from the one kept in the slot: the first key
		// fills the slot, an equal key returns NOT_FOUND, and a different key replaces the kept
		// copy. With an odd, non-negative outOffset the key passes at once.
		if (cond.operator == 82) {
			if ((outOffset % 2) == 1) {
				return FOUND;
			}
			if (outBuf[(idx * 2) + outOffset] == null) {
				outBuf[(idx * 2) + outOffset] = ByteUtil.subArray(key, keyOffset, len);
			} else {
				int cr;
				if (index instanceof TypedIndex) {
					cr = compareKey(index, key, keyOffset, len, outBuf[(idx * 2) + outOffset]);
				} else {
					cr = ByteUtil.compare(key, keyOffset, len, outBuf[(idx * 2) + outOffset]);
				}
				if (cr == 0) {
					return NOT_FOUND;
				}
				ByteUtil.copy(key, keyOffset, outBuf[(idx * 2) + outOffset], 0, len);
			}
			return FOUND;
		}
		buf = outBuf[idx * 2 + outOffset];
		int cr;
		// TypedIndex tags compare by expression type through compareKey; other tags compare raw
		// bytes.
		if (index instanceof TypedIndex) {
			cr = compareKey(index, key, keyOffset, len, buf);
		} else {
			cr = ByteUtil.compare(key, keyOffset, len, buf);
		}
		// IndexTable stores descending keys in reverse order, so for it AFTER and BEFORE trade
		// places.
		boolean istag = (index.descending && index instanceof IndexTable);
		switch (cond.operator) {
		case 33: {
			// A full-length equal key matches without evaluating the condition.
			if (cr == 0 && len == index.keyLength) {
				return FOUND;
			}
			if (cr != 0 && cr != Integer.MAX_VALUE) {
				if (cr > 0) {
					return istag ? BEFORE : AFTER;
				}
				return istag ? AFTER : BEFORE;
			}
			// exact or undecided match: evaluate the condition on the stored key
			byte[] tempKey = ByteUtil.subArray(key, keyOffset, index.keyLength);
			Boolean matched;
			// DBFTable tags with code page 0–2 encode the key before matching; any other code page
			// counts as found without a check.
			if (index instanceof DBFTable) {
				DBFTable dt = (DBFTable) index;
				switch (dt.codePage) {
				case 0:
				case 1:
				case 2:
					matched = Condition.match(DBFTable.encodeChars(tempKey, dt.codePage), (Object[]) cond.operands, 0, null);
					break;
				default:
					return FOUND;
				}
			} else {
				matched = Condition.match(tempKey, (Object[]) cond.operands, 0, null);
			}
			// A null or non-Boolean match result counts as NOT_FOUND.
			if (matched instanceof Boolean && matched) {
				return FOUND;
			}
			return NOT_FOUND;
		}
		case 35:
			// Binary search: a key above the entry moves left past idx, and a key below it moves
			// right, recursing until the range empties or the midpoint repeats; e.g. entries 0–4
			// from idx 2 with cr > 0 continue at 3.
			if (cr != 0 && cr != Integer.MAX_VALUE) {
				if (cr > 0)
					left = idx + 1;
				else
					right = idx - 1;
				int si = (left + right) / 2;
				if (left <= right && si != idx) {
					return searchRange(index, key, keyOffset, len, outBuf, outOffset, cond, si, left, right);
				}
				// When the search stops, a key beyond the last entry or before the first is
				// reported as AFTER or BEFORE; a key falling between entries is NOT_FOUND.
				if (cr > 0) {
					if (idx >= outBuf.length / 2 - 1)
						return istag ? BEFORE : AFTER;
					return NOT_FOUND;
				}
				if (idx <= 0)
					return istag ? AFTER : BEFORE;
				return NOT_FOUND;
			}
			return FOUND;
		case 36:
			// Scans forward from idx while the key is at or above each entry. A key below an entry
			// before the last one is BEFORE; at the last entry, a key at or below it is FOUND and
			// a key above it is AFTER.
			if (cr != 0 && cr != Integer.MAX_VALUE) {
				if (idx < right) {
					if (cr >= 0) {
						return searchRange(index, key, keyOffset, len, outBuf, outOffset, cond, idx + 1, left, right);
					}
					return istag ? AFTER : BEFORE;
				}
				if (cr <= 0) {
					return FOUND;
				}
				return istag ? BEFORE : AFTER;
			}
			return FOUND;
		default:
			// Other operators map cr through OperatorCompare, using its descending variant for
			// reversed tags.
			return istag ? OperatorCompare.descendingResult(cr, cond.operator) : OperatorCompare.ascendingResult(cr, cond.operator);
		}
	}

	protected static final int compareKey(IndexTag index, byte[] key, int offset, int length, byte[] b) {
		// DATE keys compare as numbers, NUMERIC keys through compareBytes, and all others through
		// KeyComparator with the tag's keyLength.
		int rawType = index.countNodes();
		switch (rawType) {
		case Types.DATE:
			return NumberCodec.compare(key, offset, length, b, 0, b.length);
		case Types.NUMERIC:
			return compareBytes(key, offset, b, 0);
		default:
			return KeyComparator.compare(index.keyLength, key, offset, length, b, 0, b.length);
		}
	}

	private static final int compareBytes(byte[] first, int firstOffset, byte[] second, int secondOffset) {
		// Compares the first byte, then 10 bytes from offset 2. When both keys have -3 at offset 1
		// the result is reversed; when only one does, that one sorts first, e.g. first[1] = -3 and
		// second[1] = 5 give -1.
		if (first[firstOffset + 1] != -3 && second[secondOffset + 1] != -3) {
			return first[firstOffset] == second[secondOffset] ? ByteUtil.compareRange(first, firstOffset + 2, 10, second, secondOffset + 2, 10) : (first[firstOffset] < second[secondOffset] ? -1 : 1);
		}
		if (first[firstOffset + 1] == second[secondOffset + 1]) {
			return (first[firstOffset] == second[secondOffset]) ? -ByteUtil.compareRange(first, firstOffset + 2, 10, second, secondOffset + 2, 10) : (first[firstOffset] < second[secondOffset] ? 1 : -1);
		}
		return first[firstOffset + 1] == -3 ? -1 : 1;
	}

	protected final IntList createKeyBuffer() throws SQLException {
		IntList buf = new IntList(20);
		writeKey(buf);
		// IndexTable already stores descending keys in reverse, so only other descending tags are
		// reversed here.
		if (this.table.descending && !(this.table instanceof IndexTable)) {
			buf.reverseOrder();
		}
		return buf;
	}

	protected abstract void writeKey(IntList buf) throws SQLException;

	protected abstract void collectKeys(IntList vector, Condition cond, byte[][] buf, int idx) throws SQLException;

	protected abstract boolean insertKey(byte[][] keys, int idx) throws SQLException;

	protected abstract boolean removeKey(byte[][] keys, int idx) throws SQLException;

	protected final boolean flushPending() throws SQLException {
		// The tag flushes its header first and is told whether this node has changes; the result
		// is true if the header or any buffer was written.
		boolean flag = this.table.seekIndex(keyDirty || nodeDirty);
		// nodeBytes lies right after keyBytes in the file, so two dirty buffers go out in one
		// writePair at offset.
		if (keyDirty && nodeDirty) {
			this.table.getFile().writePair(offset, keyBytes, nodeBytes);
			keyDirty = false;
			nodeDirty = false;
			flag = true;
		} else if (keyDirty) {
			this.table.getFile().write(offset, keyBytes);
			keyDirty = false;
			flag = true;
		} else if (nodeDirty) {
			this.table.getFile().write(offset + keyBytes.length, nodeBytes);
			nodeDirty = false;
			flag = true;
		}
		return flag;
	}
}
