package com.valsalia.sql;

/**
 * The record numbers an index search found.
 */
public interface RowIdSet {
	String getName();

	int size();

	boolean contains(int recordNo);
}
