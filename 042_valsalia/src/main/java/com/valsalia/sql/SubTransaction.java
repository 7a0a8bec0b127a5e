package com.valsalia.sql;

/**
 * A transaction opened inside another: the locks it holds count as its parent's, so the parent
 * finds them already its own (AbstractTable's record and table locks). Written from its callers.
 */
public class SubTransaction {
	public final Object parent;

	public SubTransaction(Object parent) {
		this.parent = parent;
	}
}
