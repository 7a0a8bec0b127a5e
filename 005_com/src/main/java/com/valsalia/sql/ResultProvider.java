/*
 * Contract for reporting a parameter count and producing a cursor from a row source, a condition
 * and arguments.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.StorageConfig;

public interface ResultProvider {
	public int getParamCount();

	public AbstractCursor execute(RowSource table, Condition rowPred, Object arg, String fieldname, StorageConfig options, String depth)
			throws SQLException;
}
