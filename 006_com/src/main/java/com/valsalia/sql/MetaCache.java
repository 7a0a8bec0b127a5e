package com.valsalia.sql;

import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;

/**
 * The columns of a table in their order, found by position or by name ignoring case.
 */
public class MetaCache {
	private final ObjectArrayList columns = new ObjectArrayList();
	private final ObjectHashtable names = new ObjectHashtable(16, true);

	public synchronized void resize(int count) {
		columns.ensureCapacity(count);
	}

	/** Adds the column after the others under its name read with the charset. */
	public synchronized void put(Column column, String charset) {
		columns.add(column);
		column.writeTo(names, charset);
	}

	public synchronized int size() {
		return columns.size();
	}

	public synchronized Column find(String name) {
		return (Column) names.get(name);
	}

	public Column lookup(KeyWrapper name) {
		return find(name.asString());
	}

	public synchronized Column columnAt(int index) {
		return (Column) columns.get(index);
	}

	public synchronized int indexOf(Column column) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i) == column) {
				return i;
			}
		}
		return -1;
	}

	/** The column is found under its new name only. */
	public synchronized void update(String oldName, Column column) {
		names.remove(oldName);
		names.put(column.getStringValue(), column);
	}
}
