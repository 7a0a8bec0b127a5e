package com.valsalia.sql;

/**
 * The row lock a statement's resources hold (missing from the first commit, written from
 * ResourceHolder, which keeps one): the resources it belongs to.
 */
class RowIndex {
	protected transient ResourceHolder source;

	protected RowIndex(ResourceHolder source) {
		this.source = source;
	}
}
