package com.valsalia.sql;

/**
 * A sort key whose rows sharing its value are a result's rows rather than a list of row ids.
 */
public abstract class SourceRowKey extends SortKey {

	public ResultRows source;

	protected SourceRowKey(Object key, ResultRows source) {
		super(key);
		this.source = source;
	}
}
