package com.valsalia.sql;

/**
 * An index that stands in a statement's query list for the index it wraps, innerIndex, until that
 * is needed; BaseQuery.flushAllQueries flushes the wrapped query through it.
 */
public class LazyIndex {

	/** The wrapped index. */
	protected Object innerIndex;
}
