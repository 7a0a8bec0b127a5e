package com.valsalia.sql.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Called by SqlExecutor.executeQuery for each row of the result.
 */
public interface RowHandler {
	void handleRow(ResultSet rs) throws SQLException;
}
