package com.valsalia.sql;

import com.valsalia.util.IntList;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * An index in memory whose keys are kept in order.
 */
public class ListIndex extends Index {
	private final TreeMap<Object, IntList> rows = new TreeMap<Object, IntList>(new Comparator<Object>() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object a, Object b) {
			if (a == b) {
				return 0;
			}
			if (a == null) {
				return -1;
			}
			if (b == null) {
				return 1;
			}
			if (a instanceof Comparable && a.getClass() == b.getClass()) {
				return ((Comparable) a).compareTo(b);
			}
			return a.toString().compareTo(b.toString());
		}
	});

	public ListIndex(Object column) {
		super(column);
	}

	public synchronized void reset() {
		rows.clear();
		initialized = false;
	}

	public synchronized void insert(Object value, int row, int position, String name) {
		IntList l = rows.get(value);
		if (l == null) {
			l = new IntList(2);
			rows.put(value, l);
		}
		l.add(row);
	}

	public synchronized void remove(Object value, int row, int position, String name) {
		IntList l = rows.get(value);
		if (l != null) {
			IntList kept = new IntList(l.size());
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) != row) {
					kept.add(l.get(i));
				}
			}
			if (kept.size() == 0) {
				rows.remove(value);
			} else {
				rows.put(value, kept);
			}
		}
	}

	public synchronized QueryResult select(IntList hits, Object[] values, int batchSize) {
		for (int v = 0; v < values.length; v++) {
			IntList l = rows.get(values[v]);
			for (int i = 0; l != null && i < l.size(); i++) {
				hits.add(l.get(i));
			}
		}
		return new EmptyRows(String.valueOf(getId()), hits, 94);
	}

	public synchronized int fetch(Object value, int batchSize, String name) {
		IntList l = rows.get(value);
		return l == null ? 0 : l.size();
	}
}
