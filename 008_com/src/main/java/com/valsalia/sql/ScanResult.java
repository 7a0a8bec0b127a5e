package com.valsalia.sql;

import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongIntMap;
import com.dorlafen.global.MutableInt;

/**
 * Rows given as a plain list of row ids, in the list's order.
 */
public class ScanResult extends ResultRows {

	protected LongArrayList rows;

	/** Each row id's place in the list, built on first use. */
	private transient LongIntMap positions;

	public static final ScanResult create(String alias) {
		return new ScanResult(alias, new LongArrayList(0), 0);
	}

	public ScanResult(String alias, LongArrayList rows, int source) {
		super(alias, source, rows.size());
		this.rows = rows;
	}

	@Override
	public long getRowCount() {
		return rows.size();
	}

	/** Eight bytes a row id. */
	@Override
	public long getMemorySize() {
		return rows.backingArray().length << 3;
	}

	@Override
	protected long readPosition(MutableInt position) {
		return rows.get(position.get());
	}

	@Override
	public AbstractCursor getCursor(int order) {
		return new RowIndexList(rows, true, resolveFilter(this, order));
	}

	public synchronized LongIntMap getPositions() {
		if (positions == null)
			positions = rows.toIntList();
		return positions;
	}
}
