package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.valsalia.country.ExternalSorter;
import com.valsalia.sql.ByteCursor;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Every row operation here goes through the RowCacheTable held in statementHolder, positioned by
 * getCursor(). The cast throws ClassCastException if statementHolder holds any other type.
 */
public abstract class PreparedStatementBase extends AbstractResultSet {

	protected PreparedStatementBase(RowCacheTable d, String s, ConnectOptions d1) {
		super(d, s, d1);
	}

	protected boolean canUseCursor() throws SQLException {
		return getSession().canOptimize(getOptions());
	}

	public void beforeFirst() throws SQLException {
		((RowCacheTable) statementHolder)
				.rewindCursor(getCursor());
	}

	public void afterLast() throws SQLException {
		((RowCacheTable) statementHolder)
				.moveToEnd(getCursor());
	}

	public boolean moveRelative(long position) throws SQLException {
		return ((RowCacheTable) statementHolder)
				.moveBy(getCursor(), position);
	}
	
	public boolean acceptValue(Object value) throws SQLException {
		// acceptValue and applyFilter both fetch with flag 1. They differ only in how the row key
		// is derived.
		return executeWithFlag(RowKeyUtil.toRowKey(value), 1);
	}
	
	public boolean applyFilter(ByteCursor filter) throws SQLException {
		return executeWithFlag(filter.getCurrentValue(), 1);
	}

	protected boolean executeWithFlag(long key, int flag) throws SQLException {
		return ((RowCacheTable) statementHolder).fetchRow(key,
				getCursor(), flag);
	}

	protected int fetchCount(com.dorlafen.sql.Column[] columnVector,
			ResultSet rs) throws SQLException {
		return ((RowCacheTable) statementHolder).loadResultSet(
				columnVector, rs);
	}

	protected Object execute(com.dorlafen.sql.Column[] columnVector,
			Object[] paramVector, ResultHolder rb) throws SQLException {
		// The new row id from insertBatch reaches the caller boxed (ValueUtil.valueOf).
		return com.dorlafen.global.ValueUtil
				.valueOf(((RowCacheTable) statementHolder).insertBatch(
						columnVector, paramVector, rb));
	}

	public Object fetchValue(ResultValue column, int columnIndex,
			String columnName) throws SQLException {

		return ((RowCacheTable) statementHolder)
				.getFieldValue(getCursor(), (WrappedColumn) column,
						columnIndex, columnName);
	}

	protected void writeBinary(ExternalSorter rowRecord, byte[] data, int offset)
			throws SQLException {
		rowRecord.encodeFieldInto(getCursor().getRowId(), data, offset);
	}
}
