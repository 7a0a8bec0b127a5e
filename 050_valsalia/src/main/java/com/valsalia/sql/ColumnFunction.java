package com.valsalia.sql;

import com.valsalia.global.SQLState;

/**
 * The table a column function (149, 150) names, which ExpressionBinder2 hands the function as its
 * source with the connection it is read over; a name that is not a text is refused.
 */
class ColumnFunction {
	protected final DatabaseConnection connection;
	protected final int code;
	protected final String table;

	protected ColumnFunction(DatabaseConnection connection, int code, Object table) throws java.sql.SQLException {
		if (!(table instanceof String))
			throw SQLState.SQLException("Invalid cTableName: " + table + ".", 212992);
		this.connection = connection;
		this.code = code;
		this.table = (String) table;
	}
}
