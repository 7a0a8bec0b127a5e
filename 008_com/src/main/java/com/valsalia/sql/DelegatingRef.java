package com.valsalia.sql;

import com.dorlafen.global.MutableInt;

/**
 * Wrapper around another {@link ResultRows} with its own alias.
 * Delegates all operations to the underlying result rows.
 */
class DelegatingRef extends ResultRows {

	/** The wrapped ResultRows that actual operations delegate to. */
	ResultRows delegate;


	public DelegatingRef(String alias, ResultRows delegate) {
		// delegate must be non-null, since its source is read before assignment. Only the alias
		// belongs to this object; counts, cursors and reads all come from delegate.
		super(alias, delegate.source, 0L);
		this.delegate = delegate;
	}

	public long getRowCount() {
		return delegate.getRowCount();
	}

	public AbstractCursor getCursor(int position) {
		return delegate.getCursor(position);
	}

	public long getMemorySize() {
		return delegate.getMemorySize();
	}

	public void seek(MutableInt position) {
		delegate.seek(position);
	}

	public boolean advance(MutableInt position) {
		return delegate.advance(position);
	}

	protected Object read(MutableInt _posIdx) {
		return delegate.read(_posIdx);
	}

	protected long readPosition(MutableInt _posIdx) {
		return delegate.readPosition(_posIdx);
	}
}
