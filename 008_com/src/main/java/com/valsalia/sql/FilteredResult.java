package com.valsalia.sql;

import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;

/**
 * Rows given as a list of row keys (row ids or their key bytes), in the list's order, as a scan that
 * tests each row gives them (AbstractTable, KeyedRowSource, IndexedQuery).
 */
public class FilteredResult extends ResultRows {

	protected ObjectArrayList rows;

	/** Each key's place in the list, built on first use. */
	private transient ObjectIntHashMap indexMap;

	public FilteredResult(String alias, ObjectArrayList rows, int source) {
		super(alias, source, rows.size());
		this.rows = rows;
	}

	@Override
	public long getRowCount() {
		return rows.size();
	}

	/** Eight bytes a row key. */
	@Override
	public long getMemorySize() {
		return (long) rows.size() << 3;
	}

	@Override
	protected long readPosition(MutableInt position) {
		return ByteConverter.toLong(read(position));
	}

	/** The row key at the position, as the list holds it. */
	@Override
	protected Object read(MutableInt position) {
		return rows.get(position.get());
	}

	@Override
	public AbstractCursor getCursor(int order) {
		LongArrayList ids = new LongArrayList(rows.size());
		forEachValue(ids);
		return new RowIndexList(ids, true, resolveFilter(this, order));
	}

	public synchronized ObjectIntHashMap getIndexMap() {
		if (indexMap == null)
			indexMap = rows.toView();
		return indexMap;
	}
}
