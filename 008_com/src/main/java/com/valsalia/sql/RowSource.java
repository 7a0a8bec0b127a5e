package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Source of row values.
 */
public interface RowSource {

	/**
	 * Reads a value for the given expression.
	 *
	 * @param f the expression
	 * @param i the position
	 * @param s the name
	 * @return the value
	 */
	public Object fetchValue(SourceColumn f , int i , String s) throws SQLException;

	public boolean hasNextRow() throws SQLException;

	public long nextRowId() throws SQLException;
}
