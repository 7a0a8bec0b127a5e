package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.global.Callback;
import com.valsalia.global.IntList;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * An index kept in memory whose keys may repeat, which IndexedCursor makes for a small table
 * (UniqueIndex is the one whose keys may not): the record numbers of each key, keys held as
 * ValueConverter encodes them, searched by the operators UniqueIndex answers (38 a list of
 * keys, 34 all keys but one, 35, 28 and 93 one key).
 */
class RowIndexFilter extends IndexAccessor {
	private final Object key;
	private final TreeMap<byte[], IntList> index = new TreeMap<byte[], IntList>(Arrays::compareUnsigned);

	protected RowIndexFilter(Object key) {
		this.key = key;
	}

	@Override
	protected Object getExpression() {
		return key;
	}

	private byte[] toKeyBytes(Object value, String charset) throws SQLException {
		return ValueConverter.encode(getKeyType(), value, charset);
	}

	@Override
	public byte[][] keyRange(Object value, String charset) throws SQLException {
		byte[] bytes = toKeyBytes(value, charset);
		return new byte[][] { bytes, bytes };
	}

	@Override
	protected synchronized void release() {
		active = false;
		index.clear();
	}

	@Override
	protected synchronized void addKey(Object value, int recordNo, String charset) throws SQLException {
		if (active)
			index.computeIfAbsent(toKeyBytes(value, charset), k -> new IntList()).add(recordNo);
	}

	/** Adds a record of a table of recordCount records, whose keys are one byte long and so repeat often. */
	protected synchronized void insertMany(Object value, int recordNo, String charset, int recordCount)
			throws SQLException {
		if (active)
			index.computeIfAbsent(toKeyBytes(value, charset), k -> new IntList(Math.max(16, recordCount / 2)))
					.add(recordNo);
	}

	@Override
	protected synchronized void removeKey(Object value, int recordNo, String charset) throws SQLException {
		if (active) {
			IntList rows = index.get(toKeyBytes(value, charset));
			if (rows != null)
				rows.removeValue(recordNo);
		}
	}

	private static void acceptAll(Callback callback, IntList rows) {
		if (rows != null)
			for (int i = 0; i < rows.size(); i++)
				callback.accept(rows.get(i));
	}

	@Override
	protected synchronized void search(Callback callback, Expression condition, Object[] values, int flags)
			throws SQLException {
		switch (condition.operator) {
		case 38:
			for (int i = 0; i < values.length; i += 2)
				acceptAll(callback, index.get((byte[]) values[i]));
			break;
		case 34:
			for (java.util.Map.Entry<byte[], IntList> e : index.entrySet())
				if (!Arrays.equals(e.getKey(), (byte[]) values[0]))
					acceptAll(callback, e.getValue());
			break;
		case 35:
		case 28:
		case 93:
			acceptAll(callback, index.get((byte[]) values[0]));
			break;
		}
	}

	@Override
	protected synchronized int findRecord(Object value, String charset) throws SQLException {
		IntList rows = index.get(toKeyBytes(value, charset));
		return rows == null || rows.size() == 0 ? 0 : rows.get(0);
	}
}
