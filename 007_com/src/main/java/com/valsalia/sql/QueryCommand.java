/*
 * Base for commands whose subclasses run against column descriptors and compute a value per
 * record. The base only adapts these into a void execution and a boolean condition test.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class QueryCommand extends AbstractMetadataResult {
	protected QueryCommand(String sql, ConnectOptions properties) {
		super(sql, properties);
	}

	protected abstract Object execute(com.dorlafen.sql.Column[] records,
			Object[] arguments, ResultHolder holder) throws SQLException ;

	protected void executeVoid(com.dorlafen.sql.Column[] records, Object[] arguments,
			ResultHolder holder) throws SQLException {
		// The value execute returns is discarded.
		execute(records, arguments, holder);
	}

	protected abstract int fetchCount(com.dorlafen.sql.Column[] records, ResultSet rs)
			throws SQLException ;

	protected abstract Object computeResult(Object oldValue, Object record,
			Object[] arguments, Object[] columns, int[] types, boolean skipLastColumn)
			throws SQLException ;

	protected abstract boolean checkValue(Object value, boolean success)
			throws SQLException ;

	/* computeResult返回非null时为true */
	protected boolean evaluateCondition(Object record, Object[] arguments,
			Object[] columns, int[] types, boolean skipLastColumn) throws SQLException {
		// The current value object is passed as the previous value, and any non-null result counts
		// as true.
		return computeResult(getValueObject(), record, arguments, columns, types,
				skipLastColumn) != null;
	}
}
