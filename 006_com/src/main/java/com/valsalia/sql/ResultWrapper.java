package com.valsalia.sql;

/**
 * Renames a row iterator. The direction is copied from the delegate once, at construction, and
 * every other call is forwarded to the delegate.
 */
class ResultWrapper extends RowIterator {
	RowIterator delegate;

	public ResultWrapper(String name, RowIterator delegate) {
		super(name, delegate.direction, 0);
		this.delegate = delegate;
	}

	public int getSize() {
		return this.delegate.getSize();
	}

	public SequenceCursor createCursor(int initialRow) {
		return this.delegate.createCursor(initialRow);
	}

	public int getByteLength() {
		return this.delegate.getByteLength();
	}

	public void reset() {
		this.delegate.reset();
	}

	public boolean hasNext() {
		return this.delegate.hasNext();
	}

	protected byte[] getBytes() {
		return this.delegate.getBytes();
	}

	protected int getIndex() {
		return this.delegate.getIndex();
	}
}
