/*
 * Contract for computing an object's long key and creating TextRegion entries.
 */
package com.dorlafen.resultset;

import java.sql.SQLException;

public interface KeyedFactory {
	public long keyOf(Object e);
	
	public TextRegion createEntry(int capacity, int index, Object keyId, boolean store) throws SQLException;
}
