/*
 * Exposes an open JDBC result set as a named, aliased row source. One constructor builds the
 * columns from the source's row values, relabels the first columns with the given names, and keeps
 * the owning statement. The other constructor reads a clone of the in-memory result set held by a
 * cached table. releaseResources releases the cached table, then closes the result set, then the
 * statement.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectName;

public class QueryResultCursor extends ResultSetCursor {

	private CachedTable statement;

	private ResultSet resultSet;

	private JdbcStatement connection;

	public QueryResultCursor(ObjectName rn, ObjectArrayList columns, AbstractResultSet source, JdbcStatement owner, ConnectionInfo ci,
			String charset) throws SQLException {
		super(rn.asText(), ci);
		setAlias(rn.getAlias());
		Object[] row = source.getRowValues();
		if (columns != null) {
			// columns must hold no more names than row has values; each name becomes the label of
			// the column at the same position.
			for (int i = 0; i < columns.size(); i++) {
				ColumnDescriptor c = ResultColumn.toColumn(row[i], charset);
				c.setLabel((String) columns.get(i));
				row[i] = c;
			}
		}
		super.initColumns(row, true, charset);
		this.resultSet = source;

		this.connection = owner;
	}

	protected QueryResultCursor(ObjectName rn, CachedTable ps, ConnectionInfo ci, String charset) throws SQLException {
		super(rn.asText(), ci);
		setAlias(rn.getAlias());
		this.statement = ps;
		// The handle must be a MemoryResultSet, and the cursor reads a clone of it rather than the
		// handle itself.
		MemoryResultSet source = (MemoryResultSet) ((MemoryResultSet) ps.getHandle()).clone();
		super.initColumns(source.getRowValues(), true, charset);
		this.resultSet = source;
	}

	protected ResultSet getResultSet() throws SQLException {
		return this.resultSet;
	}

	protected void releaseResources(int scope) throws SQLException {
		super.releaseResources(scope);
		if (this.statement != null) {
			try {
				// The field is cleared in finally, while an exception from release still
				// propagates.
				this.statement.release(6, 0);
			} finally {
				this.statement = null;
			}
		}
		if (this.resultSet != null) {
			try {
				// Close errors are swallowed, so the statement below is still closed.
				this.resultSet.close();
			} catch (SQLException se) {
			} finally {
				this.resultSet = null;
			}
		}
		if (this.connection != null)
			try {
				this.connection.close();
			} catch (SQLException se) {
			} finally {
				this.connection = null;
			}
	}
}
