/*
 * Factory that opens the result set behind a table from an args array holding a connection, a
 * qualified name and a query. A StatementMetadata query is executed and its rows are taken into a
 * CachedTable. A SQL string is parsed, its first command is used as a view definition, and that
 * view's select is compiled and wrapped in a CursorResultSet. The connection catalog is switched
 * for the duration and restored in finally, and the statement is closed on SQLException.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.ObjectFactory;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;

class ResultSetOpener implements ObjectFactory {

	@Override
	public Object create(String tableName, int accessMode, Object args,
			int comatosePeriod, StorageConfig config, Object options)
			throws SQLException {

		Object[] array = (Object[]) args;
		JdbcConnection connection = (JdbcConnection) array[0];
		QualifiedName tid = (QualifiedName) array[1];

		// Saved for the finally block. When joinNonEmpty returns null, both the switch and the
		// restore are skipped.
		String oldCatalog = connection.getCatalog();

		String catalog = QualifiedName.joinNonEmpty(tid.getMessageText(), tid
				.getSchema());
		if (catalog != null) {
			connection.setCatalog(catalog);
		}
		SqlStatement statement = null;
		try {
			statement = (SqlStatement) connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			if (array[2] instanceof StatementMetadata) {
				// query given as statement metadata: cache a copy of its rows
				ResultSet rs = (ResultSet) connection.executeFirst(statement, 69,
						connection.prepareTask(((StatementMetadata) array[2]).sql, false), new ResultHolder());
				SerializableRowSet s;
				if (rs instanceof SerializableRowSet) {
					s = (SerializableRowSet) ((SerializableRowSet) rs).clone();
				} else {
					s = ((CursorResultSet2) rs).createRowSet();
				}
				// The result set and statement are closed once the row set has been cloned or
				// created.
				rs.close();
				statement.close();
				return new CachedTable(tableName, tid.getLabel(), s, accessMode, config.lockTimeout, config.delayedCloseMillis);
			}

			BaseStatement stmt = connection.prepareTask((String) array[2], false);

			CreateViewCommand sc = (CreateViewCommand) stmt.parsedQuery.buffer.get3(0);
			StatementPlan body = null;
			RowState w = new RowState(stmt);
			try {
				body = SelectCompiler.build(0, null, sc.table, w, statement.getFetchSize(),
						true, config);

				QueryState state = connection.startTimer(statement.getQueryTimeout(), stmt.getSqlText());
				AbstractResultSet set = CacheUtil.buildQuery(false, body, state, statement, statement
						.getMaxRows(), statement.getFetchSize(), false, false, config);

				// The timer state is suspended after the query is built. On SQLException the
				// RowState is released, and the compiled plan is released in finally whether or
				// not building succeeded.
				state.suspend();
				return new CursorResultSet(tid, sc.columns, set, statement, config, config.charset);
			} catch (SQLException e) {
				w.release(-1);
				throw e;
			} finally {
				if (body != null) {
					body.release(-1);
				}

			}
		} catch (SQLException e) {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ignored) {
				}
			}
			throw e;
		} finally {
			if (catalog != null) {
				// restore catalog
				connection.setCatalog(oldCatalog);
			}
		}

	}
}
