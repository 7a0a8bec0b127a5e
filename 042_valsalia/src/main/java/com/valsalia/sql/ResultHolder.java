/*
 * Ties a statement context to a resource handle; release forwards to the base class and then drops
 * the statement reference.
 */
package com.valsalia.sql;

class ResultHolder extends ResourceHolder {

	protected transient StatementContext statement = null;

	protected ResultHolder(ResourceHandle ap, StatementContext holder) {
		this.resource = ap;
		this.statement = holder;

	}

	@Override
	protected void release(int count) {
		super.release(count);
		this.statement = null;
	}
}
