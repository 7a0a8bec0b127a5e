package com.valsalia.sql;

/**
 * A change to a table: key names the cached value that the change makes stale.
 */
public class ChangeEvent {
	public Object key;

	public ChangeEvent(Object key) {
		this.key = key;
	}
}
