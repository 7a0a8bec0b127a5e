package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.LongList;

/**
 * The record numbers that a selection gave, as a value sequence. Written from its callers
 * (AbstractTable gives one for a single record, for the records a filter kept, and an empty one).
 */
class IntListSequence extends SequenceBase {
	private final IntList values;

	IntListSequence(String name, IntList values, int type) {
		super(name, type, values.size());
		this.values = values;
	}

	/** No records, of the default type 94. */
	static IntListSequence empty(String name) {
		return new IntListSequence(name, new IntList(1), 94);
	}

	@Override
	public int byteCount() {
		return values.size();
	}

	/** Four bytes a value. */
	@Override
	public int totalLength() {
		return values.size() << 2;
	}

	@Override
	protected int currentIntValue() {
		return values.get(position);
	}

	/** A copy of the values, as the window is not shared with this sequence. */
	@Override
	public ValueAccessor window(int code) {
		LongList copy = new LongList(values.size());
		for (int i = 0; i < values.size(); i++)
			copy.add(values.get(i));
		return new IntValueList(copy, false, selectCode(this, code));
	}
}
