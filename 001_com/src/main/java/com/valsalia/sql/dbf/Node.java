/*
 * Abstract base for record-walking nodes. Subclasses implement parsing, cursor movement, field
 * reading, value encoding and deletion checks. This class holds the state they share (header,
 * buffer, raw data, position, cursor, dirty and end flags) and two static helpers: one turns a
 * comparison into a weight, the other reverses a list in place.
 */
package com.valsalia.sql.dbf;

import java.sql.SQLException;
import java.util.ArrayList;

abstract class Node {
	protected Header header;
	protected byte[] buffer;
	protected boolean dirty = false;
	protected byte[] rawData;
	protected boolean atEnd = false;
	protected long position = 0;
	protected int cursor = 0;
	protected int lengthSize = 4;
	protected final static int NEW_RECORD = 1, FOR_UPDATE = 2;
	protected static final int CHAR_TYPE = 4;

	protected abstract boolean parseRecord(byte[] key, int recordNo)
			throws SQLException;

	// Maps a comparison result to a flag of 1, 2 or 4 depending on the operator type.
	protected static final int comparisonWeight(int compareResult, int parameterType) {
		// Any parameterType not listed leaves the result 0, and case 20 yields only 1 or 0.
		// Example: compareResult 3 with type 16 gives 1, and with type 17 gives 2.
		int result = 0;
		switch (parameterType) {
		case 15:
			// Integer.MAX_VALUE counts as a match here, just like 0.
			if ((compareResult == 0) || (compareResult == Integer.MAX_VALUE))
				result++;
			else if (compareResult > 0)
				result += 2;
			else
				result += 4;

			break;
		case 16:
			if (compareResult > 0)
				result++;
			else if (compareResult <= 0)
				result += 4;

			break;
		case 17:
			if (compareResult < 0)
				result++;
			else if (compareResult >= 0)
				result += 2;

			break;
		case 18:
			if (compareResult >= 0)
				result++;
			else if (compareResult < 0)
				result += 4;

			break;
		case 19:
			if (compareResult <= 0)
				result++;
			else if (compareResult > 0)
				result += 2;

			break;
		case 20:
			if (compareResult != 0)
				result++;

			break;
		case 21:
			if (compareResult == 0)
				result++;
			else if (compareResult > 0)
				result += 2;
			else
				result += 4;

			break;
		case 201:
			// Here Integer.MIN_VALUE, not MAX_VALUE, counts as a match alongside 0.
			if ((compareResult == 0) || (compareResult == Integer.MIN_VALUE))
				result++;
			else if (compareResult > 0)
				result += 2;
			else
				result += 4;
		}

		return result;
	}

	protected abstract Object toObject();

	protected abstract byte[] encodeValue(Object value, String encoding)
			throws SQLException;

	protected abstract Object createValue();

	protected abstract boolean isDeletedAt(byte[] key, int recordNo)
			throws SQLException;

	protected abstract void readFields(ArrayList rows, int flag,
			byte[] key) throws SQLException;

	protected static final void reverse(ArrayList objects) {
		int size = objects.size();
		if (size < 2)
			return;

		// Swaps each element in the first half with its mirror; set returns the old value at i,
		// and that value is written to the mirror slot. For size 5 the pairs are (1,3) then (0,4),
		// and index 2 stays put.
		for (int i = (size / 2) - 1; i >= 0; i--) {
			Object temp = objects.get(size - 1 - i);
			objects.set(size - 1 - i, objects.set(i, temp));
		}

	}

	protected abstract boolean moveNext() throws SQLException;
	
	protected abstract ArrayList getColumns() throws SQLException;
}
