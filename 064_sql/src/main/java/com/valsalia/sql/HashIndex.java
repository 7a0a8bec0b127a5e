package com.valsalia.sql;

import com.valsalia.util.IntList;

import java.util.HashMap;

/**
 * An index in memory whose keys are looked up by equality.
 */
public class HashIndex extends Index {
	protected final int type;
	private final HashMap<Object, IntList> rows = new HashMap<Object, IntList>();

	public HashIndex(int type, Object column) {
		super(column);
		this.type = type;
	}

	private static Object key(Object value) {
		return value instanceof byte[] ? java.nio.ByteBuffer.wrap((byte[]) value) : value;
	}

	public synchronized void reset() {
		rows.clear();
		initialized = false;
	}

	public synchronized void insert(Object value, int row, int position, String name) {
		IntList l = rows.get(key(value));
		if (l == null) {
			l = new IntList(2);
			rows.put(key(value), l);
		}
		l.add(row);
	}

	public synchronized void remove(Object value, int row, int position, String name) {
		IntList l = rows.get(key(value));
		if (l != null) {
			IntList kept = new IntList(l.size());
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) != row) {
					kept.add(l.get(i));
				}
			}
			rows.put(key(value), kept);
		}
	}

	public synchronized QueryResult select(IntList hits, Object[] values, int batchSize) {
		for (int v = 0; v < values.length; v++) {
			IntList l = rows.get(key(values[v]));
			for (int i = 0; l != null && i < l.size(); i++) {
				hits.add(l.get(i));
			}
		}
		hits.sort();
		return new EmptyRows(String.valueOf(getId()), hits, 94);
	}

	public synchronized int fetch(Object value, int batchSize, String name) {
		IntList l = rows.get(key(value));
		return l == null ? 0 : l.size();
	}
}
