package com.valsalia.sql;

class ResultHolder extends ResourceEntry {

	protected transient StatementContext statement = null;

	protected ResultHolder(ResourceOwner ap, StatementContext holder) {
		this.owner = ap;
		this.statement = holder;

	}

	/**
	 * After the base release, forgets the statement it held.
	 */
	@Override
	protected void release(int count) {
		super.release(count);
		this.statement = null;
	}
}
