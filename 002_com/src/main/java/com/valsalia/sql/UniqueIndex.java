/*
 * Maps encoded key bytes to row numbers in a ColumnIndex while active and answers lookups from it.
 * setValue and updateValue add entries, createRef collects the rows that match an operator and its
 * operands, and reset clears the map and turns indexing off. All methods that touch the map check
 * active first, except createRef and sizeOf.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import java.sql.SQLException;

class UniqueIndex extends ResultSetBase {
	private int keyMode;
	private Object table;
	private ColumnIndex index;

	public int getType() {
		// Sets bit 256 on top of keyMode while active, and 128 otherwise.
		return keyMode | (active ? 256 : 128);
	}

	protected Object getValue() {
		return table;
	}

	public byte[] toBytes(Object key, int colIdx, String colName)
			throws SQLException {
		return encodeValue(this, key, colIdx, colName);
	}

	protected synchronized void reset() {
		if (active) {
			active = false;
			index.clear();
		}
	}

	/**
	 * put returns Integer.MIN_VALUE when the key was absent; any other value is the row already
	 * holding the key. Only key mode 4 turns that duplicate into an error, and keeps that row.
	 */
	protected synchronized void setValue(Object key, int row, int colIdx, String colName)
			throws SQLException {
		if (active) {
			byte[] k = toBytes(key, colIdx, colName);
			int r = index.put(k, row);
			if (r != Integer.MIN_VALUE) // Duplicate exists
			{
				if (keyMode == 4) {
					index.put(k, r);
					throw ErrorFactory
							.create("Failed to insert duplicate key",
									143360);
				}
			}
		}
	}

	protected synchronized void updateValue(Object key, int row, int colIdx, String colName)
			throws SQLException {
		if (active) {
			byte[] k = toBytes(key, colIdx, colName);
			int r = index.lookup(k);
			// Unlike setValue, a key that another row holds is moved to this row with no error,
			// whatever the key mode.
			if (r != row) {
				index.put(k, row);
			}
		}
	}

	protected UniqueIndex(int keyMod, Object columns) {
		keyMode = keyMod;
		table = columns;
		index = new ColumnIndex(32);
	}

	protected synchronized IntList createRef(BinaryValue expr, Object[] operands, int limit)
			throws SQLException {
		IntList list = new IntList(5);

		int opType = expr.operator;

		// Operators 30, 37, 43 and 96 look up one operand; 36 returns every indexed row except the
		// one matching the operand; 40 looks up each operand. Any other operator gives an empty
		// list.
		switch (opType) {
		case 30:
		case 37:
		case 43:
		case 96: {
			int r = index.find(operands[0]);
			if (r != Integer.MIN_VALUE)
				list.add(r);
			break;
		}
		case 36: {
			int r = index.find(operands[0]);
			int[] all = index.values();
			if (r != Integer.MIN_VALUE) {
				for (int i = 0; i < all.length; i++)
					if (all[i] != r)
						list.add(all[i]);
			} else {
				for (int i = 0; i < all.length; i++)
					list.add(all[i]);
			}
			break;
		}
		case 40:
			for (int i = 0; i < operands.length; i++) {
				int r = index.find(operands[i]);
				if (r != Integer.MIN_VALUE)
					list.add(r);
			}
			break;
		}
		return list;
	}

	protected int sizeOf(Object key, int colIdx, String colName) throws SQLException {
		int r = index.find(toBytes(key, colIdx, colName));
		// Returns the row holding the key, or 0 when the key is absent.
		return r == Integer.MIN_VALUE ? 0 : r;
	}
}
