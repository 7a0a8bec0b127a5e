/*
 * Contract for reading column values: fetch a value for a ColumnInfo and a type code, report
 * whether the last value was null and whether the end is reached, and give sizes.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ColumnAccessor {

	public Object readValue (ColumnInfo key, int valueType) throws SQLException;

	public int size();

	public boolean wasNull () throws SQLException;

	public boolean isAtEnd() throws SQLException;

	public int getSize (boolean a) throws SQLException;
}
