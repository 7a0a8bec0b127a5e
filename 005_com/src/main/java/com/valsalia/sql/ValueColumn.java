/*
 * Column cursor over an in-memory list of values read by position, with a column map built from
 * the list on first request and then kept.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;
import java.sql.SQLException;

public class ValueColumn extends AbstractCursor {
	ObjectList items;
	transient volatile ColumnMap cachedBlock;

	protected ColumnMap getCachedBlock() {
		if (cachedBlock == null) {
			synchronized (this) {
				if (cachedBlock == null) {
					cachedBlock = items.toColumnMap();
				}
			}
		}
		return cachedBlock;
	}

	public ValueColumn(String name, ObjectList items, int type) {
		super(name, type, items.size());
		this.items = items;
	}

	public long size() {
		return items.size();
	}

	/**
	 * Estimates bytes from the first item: the count times its length for a byte array, else times
	 * 8; for example 3 items of 16-byte arrays give 48, and an empty list gives 0.
	 */
	public long getTotal() {
		int total = items.size();
		if (total > 0) {
			Object o = items.get(0);
			if (o instanceof byte[]) {
				total *= ((byte[]) o).length;
			} else {
				total *= 8;
			}
		}
		return total;
	}

	protected Object nextBoxed() {
		return items.get(position);
	}

	protected long nextRaw() {
		return NumericBytes.toLong(nextBoxed());
	}

	public AbstractRowCursor getAt(int i) {
		return new ListRowWriter(items, true, resolveType(this, i));
	}

	/**
	 * Holds a's items followed by b's, and the result takes a's kind.
	 */
	public static final ValueColumn concat(String name, ValueColumn a, ValueColumn b) throws SQLException {
		ObjectList items = new ObjectList();
		items.addAll(a.items);
		items.addAll(b.items);
		return new ValueColumn(name, items, a.kind);
	}

	protected void drainTo(ObjectList list) {
		list.insert(0, items);
	}
}
