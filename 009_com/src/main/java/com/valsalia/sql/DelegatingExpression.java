/*
 * Wraps another Expression under its own display name, takes the delegate's source, and passes
 * position, cursors, total, apply, matches, getValue and getLong straight to the delegate.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteCursor;

class DelegatingExpression extends Expression {

	/**
	 * Set by the constructor; every forwarded call below goes to this object.
	 */
	Expression delegate;

	public DelegatingExpression(String displayName, Expression delegate) {
		super(displayName, delegate.source, 0L);
		this.delegate = delegate;
	}


	public long getPosition() {
		return delegate.getPosition();
	}


	public Cursor getCursor(int f) {
		return delegate.getCursor(f);
	}


	public long getTotal() {
		return delegate.getTotal();
	}


	public void apply(ByteCursor r) {
		delegate.apply(r);
	}

	public boolean matches(ByteCursor r) {
		return delegate.matches(r);
	}

	protected Object getValue(ByteCursor r) {
		return delegate.getValue(r);
	}

	protected long getLong(ByteCursor r) {
		return delegate.getLong(r);
	}

}
