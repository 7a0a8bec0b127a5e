/*
 * Represents one page of an index tree held in a file. Each node has a header and an entry block
 * found at pageOffset. A child node is built from its parent, takes over the parent's table and
 * increases the nesting depth. The static helpers compare a stored key with a predicate's value
 * list and reduce the result to FLAG_ bits; a scan uses these bits to decide whether to descend,
 * emit or stop. Subclasses supply the tree walk in writeRows and collectRows. Inserts and deletes
 * first turn a column value into a key pair with encodeKey and transformKey, then pass it to the
 * subclass's insertKey or deleteKey.
 */
package com.valsalia.sql.dbf;

import com.valsalia.global.SQLState;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.IntList;

import java.sql.SQLException;

abstract class IndexNodeBase {
	/**
	 * The owning index: it gives the file, key length and type, the SQL text used in error
	 * messages, and the flagged switch read by serialize.
	 */
	protected DbfIndexNode table = null;

	/**
	 * Stays null only for the root, because the root constructor never sets it; subclasses test it
	 * to tell the root from a child.
	 */
	protected IndexNodeBase parent = null;

	protected byte[] header = null;

	/**
	 * Set after the header changes; a subclass's flush acts on the header only while this is set,
	 * then clears it.
	 */
	protected boolean headerDirty = false;

	protected byte[] entries = null;

	protected boolean entriesDirty = false;

	/**
	 * Byte offset of this page in the file. The root starts at table.columnCount; a child gets the
	 * offset its parent computes.
	 */
	protected int pageOffset = 0;

	protected int count = 0;

	/**
	 * Width of the pointer that opens each entry; the key bytes follow it.
	 */
	protected int pointerSize = 4;

	/**
	 * Bits returned by the search helpers: EQUAL marks a match, while GREATER and LESS say on
	 * which side of the predicate's values the stored key lies.
	 */
	protected static final int FLAG_EQUAL = 1;

	protected static final int FLAG_GREATER = 2;

	protected static final int FLAG_LESS = 4;

	/**
	 * A cycle of page pointers would otherwise recurse without end; past this depth the child
	 * constructor throws instead.
	 */
	protected static final int MAX_DEPTH = 1000;

	private int depth = 0;

	protected static final int MODE_ASC = 2;

	protected static final int MODE_DESC = 1;

	protected static final int MODE_NONE = 0;

	protected IndexNodeBase(DbfIndexNode table) {
		this.table = table;
		this.pageOffset = table.columnCount;
	}

	protected IndexNodeBase(IndexNodeBase parent, int offset)
			throws SQLException {
		this.parent = parent;
		this.table = parent.table;
		this.pageOffset = offset;
		// Depth counts from the root at 0, so the check trips when building the node at depth
		// 1001.
		this.depth = (parent.depth + 1);
		if (this.depth > MAX_DEPTH)
			throw SQLState.SQLException(
					new StringBuffer().append(
							"Please reindex index expression ")
							.append(this.table.sqlText)
							.append(": Found some recursive information at:")
							.append(parent.pageOffset).toString(),
					143360);
	}

	protected static final int searchPosition(byte[] key,
			int offset, int length, byte[][] values,
			int form, Predicate predicate) throws SQLException {
		return searchFrom(0, key, offset, length,
				values, form, predicate);
	}

	/**
	 * Same as searchPosition, but the column type is passed on so that compareBytes can pick a
	 * type-specific comparison.
	 */
	protected static final int searchPositionMode(int type,
			byte[] key, int offset, int length,
			byte[][] values, int form, Predicate predicate)
			throws SQLException {
		return searchFrom(type, key, offset, length,
				values, form, predicate);
	}

	private static final int searchFrom(int type, byte[] key,
			int offset, int length, byte[][] values,
			int form, Predicate predicate) throws SQLException {
		// The value list holds pairs of byte forms, form choosing one; the search covers
		// value indexes 0 to values.length/2-1, starting in the middle. Example: 10 arrays give 5 values,
		// start 2, range 0 to 4.
		return searchRange(type, key, offset, length,
				values, form, predicate,
				(values.length / 2 - 1) / 2, 0,
				values.length / 2 - 1);
	}

	// compares a key against the predicate's values and returns a combination of the FLAG_ bits
	private static final int searchRange(int type,
			byte[] key, int offset, int length,
			byte[][] values, int form,
			Predicate predicate, int mid, int low, int high)
			throws SQLException {
		// A result of Integer.MAX_VALUE or MIN_VALUE is not treated as a plain greater or less;
		// some of the cases below give it its own meaning.
		int i = type == 0 ? ArrayUtil.compareRange(key,
				offset, length, values[(mid * 2 + form)])
				: compareBytes(type, key, offset, length,
						values[(mid * 2 + form)]);
		switch (predicate.op) {
		// Op 29 tests a single value: equality gives EQUAL, MAX_VALUE is settled by Predicate.like
		// on the key bytes, and anything else gives GREATER or LESS.
		case 29:
			if (i == 0)
				return 1;
			if (i == Integer.MAX_VALUE) {
				Boolean matched = Predicate.like(ByteCodec.subBytes(key,
						offset, length), (Object[]) predicate.right,
						601, null);
				return ((matched instanceof Boolean))
						&& (matched.booleanValue()) ? 1 : 0;
			}
			if (i > 0)
				return 2;
			return 4;
		case 30:
			// binary search over the sorted value list
			if ((i == 0) || (i == Integer.MAX_VALUE))
				return 1;
			if (i > 0)
				low = mid + 1;
			else
				high = mid - 1;
			int j = ((low + high) / 2);
			// The search ends when the range is empty or the midpoint would not move. Example with
			// 3 values and a key above all: mid 1 gives low 2, j 2; mid 2 gives low 3, j 2 == mid,
			// and mid 2 is the last value, so GREATER. A key that falls between two values gets 0.
			if ((low > high) || (j == mid)) {
				if (i > 0) {
					if (mid >= values.length / 2 - 1)
						return 2;
				} else if (mid <= 0)
					return 4;
				return 0;
			}
			return searchRange(type, key, offset,
					length, values, form, predicate,
					j, low, high);
		// Op 31 steps upward from mid while the key is not below the current value. Below a value
		// before the end gives LESS; at the end, above gives GREATER and anything else gives
		// EQUAL. With two values the key is below the first gives LESS, above the second gives
		// GREATER, and between them gives EQUAL.
		case 31:
			if (i == 0)
				return 1;
			if (mid < high) {
				if (i >= 0)
					return searchRange(type, key, offset,
							length, values, form,
							predicate, mid + 1, low, high);
				return 4;
			}
			if (i > 0)
				return 2;
			return 1;
		}
		// Every other op is judged from the single comparison at mid.
		return matchFlags(i, predicate.op);
	}

	protected static final int compareBytes(int type, byte[] key,
			int offset, int length, byte[] value) {
		// Type 91 compares starting from the last byte, type 2 compares as encoded decimals, and
		// any other type compares byte by byte over the whole stored value.
		if (type == 91)
			return ByteCodec.compareBytesFromEnd(key, offset, length,
					value, 0, value.length);
		if (type == 2)
			return ByteCodec.compareDecimalBytes(key, offset,
					value, 0);
		return ArrayUtil.compareRange(key, offset, length,
				value, 0, value.length);
	}

	// maps a comparison result to FLAG_ bits for the given operator
	protected static final int matchFlags(int cmp, int op) {
		int i = 0;
		switch (op) {
		// Ops 21 and 201 also count MAX_VALUE and MIN_VALUE respectively as equal; op 27 returns
		// EQUAL for any difference and never sets a direction bit.
		case 21:
			if ((cmp == 0) || (cmp == Integer.MAX_VALUE)) {
				i++;
			} else if (cmp > 0)
				i += 2;
			else
				i += 4;
			break;
		case 201:
			if ((cmp == 0) || (cmp == Integer.MIN_VALUE)) {
				i++;
			} else if (cmp > 0)
				i += 2;
			else
				i += 4;
			break;
		case 27:
			if (cmp != 0)
				i++;
			break;
		case 28:
			if (cmp == 0)
				i++;
			else if (cmp > 0)
				i += 2;
			else
				i += 4;
			break;
		// Ops 23 to 26 return EQUAL when their test holds, and otherwise set only the bit on the
		// failing side; for example, op 23 with cmp -1 gives LESS.
		case 23:
			if (cmp > 0)
				i++;
			else
				i += 4;
			break;
		case 24:
			if (cmp < 0)
				i++;
			else
				i += 2;
			break;
		case 25:
			if (cmp >= 0)
				i++;
			else
				i += 4;
			break;
		case 26:
			if (cmp <= 0)
				i++;
			else
				i += 2;
			break;
		}
		return i;
	}

	protected final IntList serialize() throws SQLException {
		// Rows come in the order the subclass walk produces them; they are sorted only when
		// table.flagged is set.
		IntList rows = new IntList(1000);
		writeRows(rows);
		if (this.table.flagged)
			rows.sort();
		return rows;
	}

	protected abstract void writeRows(IntList rows)
			throws SQLException;

	protected final IntList serializeRows(Predicate predicate,
			byte[][] values) throws SQLException {
		IntList rows = new IntList(1000);
		collectRows(rows, predicate, values);
		if (this.table.flagged)
			rows.sort();
		return rows;
	}

	protected abstract void collectRows(IntList rows,
			Predicate predicate, byte[][] values)
			throws SQLException;

	protected boolean deleteValue(Object value, int recordNo,
			String encoding) throws SQLException {
		return deleteKey(buildKeyPair(value, encoding), recordNo);
	}

	protected boolean insertValue(Object value, int recordNo,
			String encoding) throws SQLException {
		return insertKey(buildKeyPair(value, encoding), recordNo);
	}

	/**
	 * Element 0 is the encoded key and element 1 is what transformKey makes of it. A failure in
	 * either step is rethrown as a new SQLException that names the index expression, with the
	 * original chained as its next exception.
	 */
	protected byte[][] buildKeyPair(Object value, String encoding)
			throws SQLException {
		byte[][] keys = new byte[2][];
		try {
			keys[0] = encodeKey(value, encoding);
			keys[1] = transformKey(keys[0]);
		} catch (SQLException cause) {
			SQLException error = SQLState.SQLException(
					new StringBuffer().append(
							"Failed to calculate index value for index expression ")
							.append(this.table.sqlText).toString(),
					393216);
			error.setNextException(cause);
			throw error;
		}
		return keys;
	}

	/**
	 * Returns the same array by default, so both elements of the key pair share one array unless a
	 * subclass overrides this.
	 */
	protected byte[] transformKey(byte[] key)
			throws SQLException {
		return key;
	}

	protected abstract byte[] encodeKey(Object value, String encoding)
			throws SQLException;

	protected abstract boolean deleteKey(byte[][] keys,
			int recordNo) throws SQLException;

	protected abstract boolean insertKey(byte[][] keys,
			int recordNo) throws SQLException;

	protected abstract void buildFrom(SortBuffer sortBuffer)
			throws SQLException;

	protected abstract boolean flush() throws SQLException;

	/**
	 * Cuts or pads to length with padByte, then, scanning back, turns trailing oldByte
	 * bytes into padByte until another byte appears. Example: "AB\0\0" with 0 and space at
	 * length 5 gives "AB   ".
	 */
	protected static final byte[] padAndTrim(byte[] value,
			int length, byte oldByte, byte padByte) {
		byte[] result = new byte[length];
		int i = value.length <= length ? value.length : length;
		System.arraycopy(value, 0, result, 0, i);
		for (int j = i; j < length; j++) {
			result[j] = padByte;
		}
		for (int j = i - 1; j >= 0; j--) {
			if (result[j] == oldByte)
				result[j] = padByte;
			else if (result[j] != padByte)
				break;
		}
		return result;
	}

	/**
	 * Right-aligns into length bytes, keeping the leading bytes when too long: "12" at length 4
	 * with '0' gives "0012".
	 */
	protected static final byte[] padLeft(byte[] value, int length,
			byte padByte) {
		byte[] result = new byte[length];
		int i = value.length <= length ? value.length : length;
		int j = length - i;
		System.arraycopy(value, 0, result, j, i);
		for (int k = 0; k < j; k++) {
			result[k] = padByte;
		}
		return result;
	}
}
