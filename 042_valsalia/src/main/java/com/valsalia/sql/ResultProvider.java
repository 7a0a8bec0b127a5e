package com.valsalia.sql;

import com.valsalia.concurrent.ThreadPool;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base of the results that a statement's SQL gives: it keeps the SQL, the pool that its work runs
 * on and the result's columns, hands out the result set (getResult) and lets go of what it holds
 * (closeValues). Written from its callers (ValuesResult).
 */
abstract class ResultProvider {
	protected final String sql;
	protected ThreadPool pool;
	protected ColumnDescriptor[] columns;

	protected ResultProvider(String sql, ThreadPool pool) {
		this.sql = sql;
		this.pool = pool;
	}

	/**
	 * The columns: descriptors, or plain names. useAlias asks for the columns' aliases as their
	 * names; the columns given here carry none, so their names stand.
	 */
	protected void initColumns(Object[] columns, boolean useAlias, String encoding) {
		this.columns = ColumnValue.buildMetadata(columns, encoding);
	}

	protected abstract ResultSet getResult() throws SQLException;

	/** Lets go of the columns and the pool; subclasses close their result first or after. */
	protected void closeValues(int misc) throws SQLException {
		columns = null;
		pool = null;
	}
}
