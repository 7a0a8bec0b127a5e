/*
 * Abstract base for nodes of a DBF index tree. Each node carries its table, a record number that
 * also serves as its write offset in the index file, and a parent link whose depth is checked on
 * construction. The static match and matchNode methods test a found key against an array of bound
 * keys for one condition operator and return a small integer code. buildKey and flushPending put a
 * subclass's write output and pending edits into bytes and the file.
 */
package com.valsalia.sql.dbf;

import com.valsalia.e.OperatorExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DataLimit;
import com.valsalia.global.SQLState;
import com.valsalia.sql.ConditionNode;

import java.sql.SQLException;

abstract class ExprNode {

	protected ExprNode parent = null;

	/**
	 * Written at recordNo by flushPending while removePending is set.
	 */
	protected byte[] key;

	protected boolean removePending = false;

	/**
	 * Written right after the key (at recordNo + key.length) by flushPending while addPending is
	 * set.
	 */
	protected byte[] value;

	protected boolean addPending = false;

	protected int counter = 0;

	protected short sizeBytes = 4;

	protected int recordNo = 0;

	private int depth = 0;

	protected static final int MAX_DEPTH = 512;

	protected DbfIndexBase table;

	protected abstract void write(DataLimit k) throws SQLException;

	protected abstract void scan(DataLimit _system, OperatorExpr operator, byte[][] ai, int i) throws SQLException;

	protected abstract boolean lookupNext(byte[][] ai, int i) throws SQLException;

	protected abstract boolean lookup(byte[][] ai, int i) throws SQLException;

	protected abstract void execute() throws SQLException;

	protected ExprNode(DbfIndexBase _dbf) {
		table = _dbf;
		recordNo = _dbf.position;
	}

	/**
	 * A child's depth is its parent's plus one. Construction fails if the child points back to its
	 * parent's record or if the chain goes deeper than MAX_DEPTH, so a corrupt index stops here
	 * instead of looping.
	 */
	protected ExprNode(ExprNode parent, int n) throws SQLException {
		this.parent = parent;
		table = parent.table;
		recordNo = n;
		depth = parent.depth + 1;
		if (n == parent.recordNo || depth > MAX_DEPTH) {
			if (depth > MAX_DEPTH) {
				throw SQLState
						.SQLException(
								"Please reindex index expression "
										+ table.expression
										+ ": Stopped at:"
										+ parent.recordNo
										+ " for node depth bigger than "
										+ MAX_DEPTH,
								143360);
			} else {
				throw SQLState.SQLException("Please reindex index expression " + table.expression
						+ ": Found some recursive information at:" + parent.recordNo, 143360);
			}
		}
	}

	/**
	 * For operators other than 40, 41, '_' and 'b', the found length is cut to the first bound's
	 * length, so only that prefix is compared. The search starts at the middle pair: with 8 bound
	 * entries there are 4 pairs (nodes 0 to 3), and it starts at node 1.
	 */
	protected static final int match(DbfIndexBase dbf, byte[] found, int offset, int fLen, byte[][] k, int which,
			OperatorExpr condition) throws SQLException {
		switch (condition.operatorType) {
		case 40:
		case 41:
		case '_':
		case 'b':
			break;
		default:
			if (fLen > k[0].length) {
				fLen = k[0].length;
			}
			break;
		}
		return matchNode(dbf, found, offset, fLen, k, which, condition, (k.length / 2 - 1) / 2, 0, k.length / 2 - 1);
	}

	private static final int matchNode(DbfIndexBase dbf, byte[] k, int k_Offset, int k_Length, byte[][] t, int which,
			OperatorExpr condition, int nodeNumber, int minNodeNumber, int maxNodeNumber) throws SQLException {
		if (condition.operatorType == 'b') {
			return 1;
		}
		if (condition.operatorType == '_') {
			// For '_', odd slots always match. An even slot keeps the last key seen and returns 0
			// when the next key equals it, so repeated keys are rejected.
			if (which % 2 == 1) {
				return 1;
			}
			if (t[nodeNumber * 2 + which] == null) {
				t[nodeNumber * 2 + which] = ArrayUtil.copyOf(k, k_Offset, k_Length);
			} else {
				if ((dbf instanceof MdxTag ? compareKey(dbf, k, k_Offset, k_Length, t[nodeNumber * 2 + which])
						: ArrayUtil.compareRange(k, k_Offset, k_Length, t[nodeNumber * 2 + which])) == 0) {
					return 0;
				}
				ArrayUtil.copyInto(k, k_Offset, t[nodeNumber * 2 + which], 0, k_Length);
			}
			return 1;
		}
		byte[] _t = t[nodeNumber * 2 + which];
		int compare = dbf instanceof MdxTag ? compareKey(dbf, k, k_Offset, k_Length, _t) : ArrayUtil.compareRange(
				k, k_Offset, k_Length, _t);
		// Descending order is handled here only for IndexFile; other tables get inverted key bytes
		// from buildKey.
		boolean descending = dbf.descending[0] && ((dbf instanceof IndexFile));
		switch (condition.operatorType) {
		case 40: {
			if (compare == 0 || compare == Integer.MAX_VALUE) {
				return 1;
			}
			// binary search over the remaining node range
			if (compare > 0) {
				// Example: with nodes 0 to 3, starting at 1 with compare > 0, the range becomes 2
				// to 3 and the search moves to node 2.
				minNodeNumber = nodeNumber + 1;
			} else {
				maxNodeNumber = nodeNumber - 1;
			}
			int half = (minNodeNumber + maxNodeNumber) / 2;
			if (minNodeNumber <= maxNodeNumber) {
				if (half != nodeNumber) {
					return matchNode(dbf, k, k_Offset, k_Length, t, which, condition, half, minNodeNumber,
							maxNodeNumber);
				}
			}
			// Once the range is exhausted, a key past the last pair gives 2 and one before the
			// first gives 4 (swapped when descending); a key falling between pairs gives 0.
			return compare > 0 ? (nodeNumber >= t.length / 2 - 1 ? (descending ? 4 : 2) : 0)
					: (nodeNumber <= 0 ? (descending ? 2 : 4) : 0);
		}
		case 41: {
			if (compare == 0 || compare == Integer.MAX_VALUE) {
				return 1;
			}
			// Walks the pairs one by one from the starting node while the key is at or above the
			// current bound.
			return nodeNumber < maxNodeNumber ? (compare >= 0 ? matchNode(dbf, k, k_Offset, k_Length, t, which,
					condition, nodeNumber + 1, minNodeNumber, maxNodeNumber) : (descending ? 2 : 4))
					: (compare > 0 ? (descending ? 4 : 2) : 1);
		}
		case 38: {
			if (compare == 0 && k_Length == dbf.keyLength) {
				return 1;
			}
			// A prefix hit is checked against the pattern operands. The key is taken at full
			// keyLength and trailing zero or space bytes are trimmed, chosen by the last byte.
			if (compare == 0 || compare == Integer.MAX_VALUE) {
				byte[] t1 = ArrayUtil.copyOf(k, k_Offset, dbf.keyLength);
				t1 = ArrayUtil.trimTrailing(t1, (byte) (t1[t1.length - 1] == 0 ? 0 : 32));
				Object r;
				// For DbfColumn, only value types 0 to 2 are recharset and evaluated; every other
				// type counts as a match.
				if (dbf instanceof DbfColumn) {
					DbfColumn c = (DbfColumn) dbf;
					switch (c.valueType) {
					case 0:
					case 1:
					case 2:
						t1 = DbfColumn.encodeCharset(t1, c.defaultValue);
						r = OperatorExpr.evaluate(t1, (Object[]) condition.operands, 32, null);
						return r instanceof Boolean && (Boolean) r ? 1 : 0;
					default:
						return 1;
					}
				} else {
					r = OperatorExpr.evaluate(t1, (Object[]) condition.operands, 32, null);
					return r instanceof Boolean && (Boolean) r ? 1 : 0;
				}
			} else {
				if (compare > 0) {
					return descending ? 4 : 2;
				}
				return descending ? 2 : 4;
			}
		}
		default:
			return descending ? ConditionNode.matchDescending(compare, condition.operatorType) : ConditionNode
					.matchAscending(compare, condition.operatorType);
		}
	}

	protected static final int compareKey(DbfIndexBase dbf, byte[] k, int offset, int length, byte[] v) {
		int compare;
		// Chooses the comparison by the value getRecordCount returns: 91 compares raw bytes, 2
		// uses compareBytes, and anything else uses the typed comparator for dbf.type.
		int ff = dbf.getRecordCount();
		switch (ff) {
		case 91: {
			compare = ArrayUtil.compareRanges(k, offset, length, v, 0, v.length);
			break;
		}
		case 2: {
			compare = compareBytes(k, offset, v, 0);
			break;
		}
		default: {
			compare = TypedKeyComparator.compare(dbf.type, k, offset, length, v, 0, v.length);
		}
		}
		return compare;
	}

	// keys marked with -3 in their second byte sort before the others and compare in reverse among themselves
	private static final int compareBytes(byte[] k, int offset, byte[] v, int startPosition) {
		// Both keys need at least 12 bytes: a lead byte, the marker byte, and 10 compared bytes.
		if (k[offset + 1] == -3 || v[startPosition + 1] == -3) {
			if (k[offset + 1] == v[startPosition + 1]) {
				if (k[offset] == v[startPosition]) {
					return -ArrayUtil.compareRanges(k, offset + 2, 10, v, startPosition + 2, 10);
				}
				if (k[offset] < v[startPosition]) {
					return 1;
				}
				return -1;
			}
			return k[offset + 1] == -3 ? -1 : 1;
		} else {
			if (k[offset] == v[startPosition]) {
				return ArrayUtil.compareRanges(k, offset + 2, 10, v, startPosition + 2, 10);
			}
			if (k[offset] < v[startPosition]) {
				return -1;
			}
			return 1;
		}
	}

	protected final DataLimit buildKey() throws SQLException {
		// The subclass writes the key, and descending non-IndexFile tables get their bytes
		// inverted so an ascending byte compare gives descending order.
		DataLimit buffer = new DataLimit(20);
		write(buffer);
		if (table.descending[0] && !(table instanceof IndexFile)) {
			buffer.invertBytes();
		}
		return buffer;
	}

	protected final boolean flushPending() throws SQLException {
		// The result of findNext is returned only when nothing was pending; any write forces true.
		boolean b = table.findNext((removePending | addPending));
		if (removePending & addPending) {
			table.getFile().writeTwoArraysAt(recordNo, key, value);
			removePending = false;
			addPending = false;
			b = true;
		} else if (removePending) {
			table.getFile().writeAt(recordNo, key);
			removePending = false;
			b = true;
		} else if (addPending) {
			table.getFile().writeAt(recordNo + key.length, value);
			addPending = false;
			b = true;
		}
		return b;
	}

}
