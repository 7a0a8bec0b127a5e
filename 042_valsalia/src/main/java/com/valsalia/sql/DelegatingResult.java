/*
 * Wraps another SequenceBase under a new table name, takes its type, and forwards iteration,
 * window access and size queries to it; the wrapper gives 0 as its own count.
 */
package com.valsalia.sql;

class DelegatingResult extends SequenceBase {
	SequenceBase source;
	
	public DelegatingResult(String tableName, SequenceBase source) {
		super(tableName, source.type, 0);
		this.source = source;
	}
	
	@Override
	public int byteCount() {
		return source.byteCount();
	}

	@Override
	public ValueAccessor window(int startPos) {
		return source.window(startPos);
	}

	@Override
	public int totalLength() {
		return source.totalLength();
	}

	@Override
	public void reset() {
		source.reset();
	}

	@Override
	public boolean hasNext() {
		return source.hasNext();
	}

	@Override
	protected byte[] currentBytes() {
		return source.currentBytes();
	}
	
	@Override
	protected int currentIntValue() {
		return source.currentIntValue();
	}
	
}
