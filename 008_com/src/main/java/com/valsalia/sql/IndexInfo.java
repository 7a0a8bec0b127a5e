package com.valsalia.sql;

/**
 * An index as its key search reads it.
 */
public interface IndexInfo {

	/** The column of the index's key part. */
	public int getKeyIndex(int part);
}
