package com.valsalia.sql.common;

/**
 * A lock a table holds, as the STATUS object column of the table's lock list hands it out: its
 * label and description, and flush to release it.
 */
public interface LockInfo {
	String getLabel();

	String getDescription();

	void flush();
}
