package com.valsalia.sql;

/**
 * The plan a statement runs for one of its parts (a query plan, an insert, update or delete); a
 * prepared statement keeps one per part and reads the state it was built with.
 */
public abstract class ParamDef {
	/** The holder the plan was built with (a QueryState for a query). */
	public Object state;

	/** Drops what the plan was built with; a plan part releases its own after this. */
	protected void release(int flags) {
		state = null;
	}
}
