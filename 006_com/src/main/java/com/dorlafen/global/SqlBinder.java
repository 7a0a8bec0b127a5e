package com.dorlafen.global;

import java.sql.SQLException;

/**
* this interface declares the interface for the SqlBinder functions
*/
public interface SqlBinder
{
	/**
	 * Binds stringVal into stmt; failures are reported as SQLException.
	 */
	public abstract void bind(SqlStatement stmt, String stringVal) throws SQLException;
}
