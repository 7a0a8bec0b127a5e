package com.valsalia.sql.dbf;

import com.valsalia.global.SQLState;
import com.valsalia.expr.Predicate;
import com.valsalia.expr.SortBuffer;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.IntList;

import java.sql.SQLException;

/**
 * Shared state and search logic for index pages; subclasses define the page layout.
 */
abstract class IndexNodeBase {
	protected DbfIndexNode table = null;

	protected IndexNodeBase parent = null;

	protected byte[] header = null;

	protected boolean headerDirty = false;

	protected byte[] entries = null;

	protected boolean entriesDirty = false;

	protected int pageOffset = 0;

	protected int count = 0;

	protected int pointerSize = 4;

	protected static final int FLAG_EQUAL = 1;

	protected static final int FLAG_GREATER = 2;

	protected static final int FLAG_LESS = 4;

	protected static final int MAX_DEPTH = 1000;

	private int depth = 0;

	protected static final int MODE_ASC = 2;

	protected static final int MODE_DESC = 1;

	protected static final int MODE_NONE = 0;

	protected IndexNodeBase(DbfIndexNode paramDBFIndex) {
		this.table = paramDBFIndex;
		this.pageOffset = paramDBFIndex.columnCount;
	}

	protected IndexNodeBase(IndexNodeBase paramNodeBase1, int paramInt)
			throws SQLException {
		this.parent = paramNodeBase1;
		this.table = paramNodeBase1.table;
		this.pageOffset = paramInt;
		this.depth = (paramNodeBase1.depth + 1);
		// Over 1000 levels is treated as a cycle in the page links and reported as needing a
		// reindex.
		if (this.depth > 1000)
			throw SQLState.SQLException(
					new StringBuffer().append(
							"Please reindex index expression ")
							.append(this.table.sqlText)
							.append(": Found some recursive information at:")
							.append(paramNodeBase1.pageOffset).toString(),
					143360);
	}

	protected static final int searchPosition(byte[] paramArrayOfByte,
			int paramInt1, int paramInt2, byte[][] paramArrayOfByte1,
			int paramInt3, Predicate paramPredicate) throws SQLException {
		return searchFrom(0, paramArrayOfByte, paramInt1, paramInt2,
				paramArrayOfByte1, paramInt3, paramPredicate);
	}

	protected static final int searchPositionMode(int paramInt1,
			byte[] paramArrayOfByte, int paramInt2, int paramInt3,
			byte[][] paramArrayOfByte1, int paramInt4, Predicate paramPredicate)
			throws SQLException {
		return searchFrom(paramInt1, paramArrayOfByte, paramInt2, paramInt3,
				paramArrayOfByte1, paramInt4, paramPredicate);
	}

	private static final int searchFrom(int paramInt1, byte[] paramArrayOfByte,
			int paramInt2, int paramInt3, byte[][] paramArrayOfByte1,
			int paramInt4, Predicate paramPredicate) throws SQLException {
		// The value list holds pairs of byte forms, paramInt4 choosing one; the search covers
		// value indexes 0 to length/2-1, starting in the middle. Example: 10 arrays give 5 values,
		// start 2, range 0 to 4.
		return searchRange(paramInt1, paramArrayOfByte, paramInt2, paramInt3,
				paramArrayOfByte1, paramInt4, paramPredicate,
				(paramArrayOfByte1.length / 2 - 1) / 2, 0,
				paramArrayOfByte1.length / 2 - 1);
	}

	// compares a key against the predicate's values and returns a combination of the FLAG_ bits
	private static final int searchRange(int paramInt1,
			byte[] paramArrayOfByte, int paramInt2, int paramInt3,
			byte[][] paramArrayOfByte1, int paramInt4,
			Predicate paramPredicate, int paramInt5, int paramInt6, int paramInt7)
			throws SQLException {
		// Type 0 uses a plain byte comparison, other types the type-aware one.
		int i = paramInt1 == 0 ? ArrayUtil.compareRange(paramArrayOfByte,
				paramInt2, paramInt3, paramArrayOfByte1[(paramInt5 * 2 + paramInt4)])
				: compareBytes(paramInt1, paramArrayOfByte, paramInt2, paramInt3,
						paramArrayOfByte1[(paramInt5 * 2 + paramInt4)]);
		switch (paramPredicate.op) {
		case 29:
			if (i == 0)
				return 1;
			// An Integer.MAX_VALUE result is settled by Predicate.like on the stored key bytes.
			if (i == 2147483647) {
				Boolean localBoolean = Predicate.like(ByteCodec.subBytes(paramArrayOfByte,
						paramInt2, paramInt3), (Object[]) paramPredicate.right,
						601, null);
				return ((localBoolean instanceof Boolean))
						&& (((Boolean) localBoolean).booleanValue()) ? 1 : 0;
			}
			if (i > 0)
				return 2;
			return 4;
		case 30:
			// binary search over the sorted value list
			if ((i == 0) || (i == 2147483647))
				return 1;
			if (i > 0)
				paramInt6 = paramInt5 + 1;
			else
				paramInt7 = paramInt5 - 1;
			int j = ((paramInt6 + paramInt7) / 2);
			// When the range is exhausted GREATER comes back only past the last value and LESS
			// only before the first; between values the result is 0.
			if ((paramInt6 > paramInt7) || (j == paramInt5)) {
				if (i > 0) {
					if (paramInt5 >= paramArrayOfByte1.length / 2 - 1)
						return 2;
				} else if (paramInt5 <= 0)
					return 4;
				return 0;
			}
			return searchRange(paramInt1, paramArrayOfByte, paramInt2,
					paramInt3, paramArrayOfByte1, paramInt4, paramPredicate,
					j, paramInt6, paramInt7);
		case 31:
			if (i == 0)
				return 1;
			// Steps up through the values while the key is not below the current one.
			if (paramInt5 < paramInt7) {
				if (i >= 0)
					return searchRange(paramInt1, paramArrayOfByte, paramInt2,
							paramInt3, paramArrayOfByte1, paramInt4,
							paramPredicate, paramInt5 + 1, paramInt6, paramInt7);
				return 4;
			}
			if (i > 0)
				return 2;
			return 1;
		}
		return matchFlags(i, paramPredicate.op);
	}

	protected static final int compareBytes(int paramInt1, byte[] paramArrayOfByte,
			int paramInt2, int paramInt3, byte[] paramArrayOfByte1) {
		if (paramInt1 == 91)
			return ByteCodec.compareBytesFromEnd(paramArrayOfByte, paramInt2, paramInt3,
					paramArrayOfByte1, 0, paramArrayOfByte1.length);
		if (paramInt1 == 2)
			return ByteCodec.compareDecimalBytes(paramArrayOfByte, paramInt2,
					paramArrayOfByte1, 0);
		return ArrayUtil.compareRange(paramArrayOfByte, paramInt2, paramInt3,
				paramArrayOfByte1, 0, paramArrayOfByte1.length);
	}

	// maps a comparison result to FLAG_ bits for the given operator
	protected static final int matchFlags(int paramInt1, int paramInt2) {
		int i = 0;
		switch (paramInt2) {
		case 21:
			if ((paramInt1 == 0) || (paramInt1 == 2147483647)) {
				i++;
			} else if (paramInt1 > 0)
				i += 2;
			else
				i += 4;
			break;
		case 201:
			if ((paramInt1 == 0) || (paramInt1 == -2147483648)) {
				i++;
			} else if (paramInt1 > 0)
				i += 2;
			else
				i += 4;
			break;
		case 27:
			if (paramInt1 != 0)
				i++;
			break;
		case 28:
			if (paramInt1 == 0)
				i++;
			else if (paramInt1 > 0)
				i += 2;
			else
				i += 4;
			break;
		case 23:
			if (paramInt1 > 0)
				i++;
			else
				i += 4;
			break;
		case 24:
			if (paramInt1 < 0)
				i++;
			else
				i += 2;
			break;
		case 25:
			if (paramInt1 >= 0)
				i++;
			else
				i += 4;
			break;
		case 26:
			if (paramInt1 <= 0)
				i++;
			else
				i += 2;
			break;
		}
		return i;
	}

	protected final IntList serialize() throws SQLException {
		IntList localIntList = new IntList(1000);
		writeRows(localIntList);
		if (this.table.flagged)
			localIntList.sort();
		return localIntList;
	}

	protected abstract void writeRows(IntList paramIntList)
			throws SQLException;

	protected final IntList serializeRows(Predicate paramPredicate,
			byte[][] paramArrayOfByte) throws SQLException {
		IntList localIntList = new IntList(1000);
		collectRows(localIntList, paramPredicate, paramArrayOfByte);
		if (this.table.flagged)
			localIntList.sort();
		return localIntList;
	}

	protected abstract void collectRows(IntList paramIntList,
			Predicate paramPredicate, byte[][] paramArrayOfByte)
			throws SQLException;

	protected boolean deleteValue(Object paramObject, int paramInt,
			String paramString) throws SQLException {
		return deleteKey(buildKeyPair(paramObject, paramString), paramInt);
	}

	protected boolean insertValue(Object paramObject, int paramInt,
			String paramString) throws SQLException {
		return insertKey(buildKeyPair(paramObject, paramString), paramInt);
	}

	/**
	 * Slot 0 holds the encoded key and slot 1 its transformed form; any failure is rethrown with
	 * the cause chained.
	 */
	protected byte[][] buildKeyPair(Object paramObject, String paramString)
			throws SQLException {
		byte[][] arrayOfByte = new byte[2][];
		try {
			arrayOfByte[0] = encodeKey(paramObject, paramString);
			arrayOfByte[1] = transformKey(arrayOfByte[0]);
		} catch (SQLException localSilentSQLException) {
			SQLException localSQLException = SQLState.SQLException(
					new StringBuffer().append(
							"Failed to calculate index value for index expression ")
							.append(this.table.sqlText).toString(),
					393216);
			localSQLException.setNextException(localSilentSQLException);
			throw localSQLException;
		}
		return arrayOfByte;
	}

	protected byte[] transformKey(byte[] paramArrayOfByte)
			throws SQLException {
		return paramArrayOfByte;
	}

	protected abstract byte[] encodeKey(Object paramObject, String paramString)
			throws SQLException;

	protected abstract boolean deleteKey(byte[][] paramArrayOfByte,
			int paramInt) throws SQLException;

	protected abstract boolean insertKey(byte[][] paramArrayOfByte,
			int paramInt) throws SQLException;

	protected abstract void buildFrom(SortBuffer paramSortBuffer)
			throws SQLException;

	protected abstract boolean flush() throws SQLException;

	/**
	 * Cuts or pads to paramInt with paramByte1, then, scanning back, turns trailing paramByte
	 * bytes into paramByte1 until another byte appears. Example: "AB\0\0" with 0 and space at
	 * length 5 gives "AB   ".
	 */
	protected static final byte[] padAndTrim(byte[] paramArrayOfByte,
			int paramInt, byte paramByte, byte paramByte1) {
		byte[] arrayOfByte = new byte[paramInt];
		int i = paramArrayOfByte.length <= paramInt ? paramArrayOfByte.length : paramInt;
		System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, i);
		for (int j = i; j < paramInt; j++) {
			arrayOfByte[j] = paramByte1;
		}
		for (int j = i - 1; j >= 0; j--) {
			if (arrayOfByte[j] == paramByte)
				arrayOfByte[j] = paramByte1;
			else if (arrayOfByte[j] != paramByte1)
				break;
		}
		return arrayOfByte;
	}

	/**
	 * Right-aligns into paramInt bytes, keeping the leading bytes when too long: "12" at length 4
	 * with '0' gives "0012".
	 */
	protected static final byte[] padLeft(byte[] paramArrayOfByte, int paramInt,
			byte paramByte) {
		byte[] arrayOfByte = new byte[paramInt];
		int i = paramArrayOfByte.length <= paramInt ? paramArrayOfByte.length : paramInt;
		int j = paramInt - i;
		System.arraycopy(paramArrayOfByte, 0, arrayOfByte, j, i);
		for (int k = 0; k < j; k++) {
			arrayOfByte[k] = paramByte;
		}
		return arrayOfByte;
	}
}
