/*
 * Wraps one EAConnection to build, run and read SQL, and hands dialect-specific pieces (column
 * escaping, date formatting, string casts, index-of expressions) to the connection's current
 * driver. Queries go through executeSqlStatement, which runs the statements in order and can
 * return the still-open Statement, so that executeSqlAndReturnMap can turn its result set into
 * maps keyed by column. Updates first try a prepared statement. If the driver rejects it in one of
 * two recognised ways, this instance switches to SQL with inline literals for good. Subclasses
 * supply the connection check, the hook run after data-changing statements and the query log.
 */
package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.JoinStr;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Basic SQL access on top of an {@link EAConnection}, for read-only and
 * read-write connections.
 */
abstract class EABasicDatabaseAccess implements IDatabaseAccess {
	
	/**
	 * executeSql rejects any insert on a replica whose text lacks this exact, case-sensitive
	 * column name.
	 */
	static final String REPLICA_GENERATION_COLUMN = "s_Generation"; //$NON-NLS-1$
	
	/**
	 * The leading space means "name DESC" counts as descending but "nameDESC" does not.
	 */
	private static final String DESC_SUFFIX = " DESC";
	
	/**
	 * Shared by every instance; count increments it for each logged query, whichever instance logs
	 * it.
	 */
	private static int counter = 0;
	/**
	 * Holds the queries this instance has already logged, so count can mark repeats differently.
	 */
	private final Set<String> queries = new HashSet<>();
	
	final EAConnection eaConnection;
	
	/**
	 * Set to false at most once, on a recognised driver error, and nothing here sets it back to
	 * true, so later updates on this instance skip the prepared path.
	 */
	private boolean supportsPreparedUpdateStatements = true;

	public EABasicDatabaseAccess(final String connectionString, final String username, final String password, final boolean readonly, final Object usDriver, Map<?,?> options) {
		try {
			this.eaConnection = new EAConnection(connectionString, username, password, readonly, usDriver, options);
		} catch (RuntimeException e) {
			throw e;
		} 
	}
	
	protected abstract void checkConnection() throws SQLException ;

	@Override
	public String getCurrentDriver() {
		return this.eaConnection.currentDriver.getLabel();
	}

	/**
	 * Order columns that are missing from the select list are appended to it. For example, columns
	 * {a,b} with order {"c DESC","a"} gives SELECT a,b,c FROM t ORDER BY c DESC,a (names escaped
	 * by the driver). The table and where text are inserted verbatim.
	 */
	protected String buildSqlStatement(String table, String where, String[] orderColumns, boolean distinct, String... columns) throws SQLException {
		if (columns == null || columns.length == 0) {
			throw new IllegalArgumentException("Columns missing");
		}

		List<String> addOrderColumns = null, escapedOrderColumns = null;

		if (orderColumns != null && orderColumns.length > 0) {
			addOrderColumns = new ArrayList<>(orderColumns.length);
			escapedOrderColumns = new ArrayList<>(orderColumns.length);

			for(String orderColumn : orderColumns) {
				// The match ignores case, so "c desc" also counts, and the ORDER BY then gets an
				// uppercase " DESC".
				final boolean desc = orderColumn.toUpperCase().endsWith(DESC_SUFFIX);
				final String column = desc
					? orderColumn.substring(0, orderColumn.length() - DESC_SUFFIX.length())
					: orderColumn;

				addOrderColumns.add(column);
				escapedOrderColumns.add(desc
						? escapeColumn(column) + DESC_SUFFIX
								: escapeColumn(column));
			}
		}

		StringBuilder sql = new StringBuilder();
		sql.append(distinct ? "SELECT DISTINCT " : "SELECT "); //$NON-NLS-1$
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(","); //$NON-NLS-1$
			}
			sql.append(escapeColumn(columns[i]));

			if (addOrderColumns != null) {
				// Matching is by exact unescaped string, so the same column spelled differently
				// gets selected twice.
				addOrderColumns.remove(columns[i]);
			}
		}
		if (addOrderColumns != null) {
			for (String orderColumn : addOrderColumns) {
				if (columns.length > 0) {
					sql.append(","); //$NON-NLS-1$
				}
				sql.append(escapeColumn(orderColumn));
			}
		}
		sql.append(" FROM ");//$NON-NLS-1$
		sql.append(table);
		if (where != null && !where.trim().isEmpty()) {
			sql.append(" WHERE ");//$NON-NLS-1$
			sql.append(where);
		}
		if (escapedOrderColumns != null) {
			sql.append(" ORDER BY ");//$NON-NLS-1$
			// escapedOrderColumns has one entry per orderColumns entry, in the same order.
			for (int i = 0; i < orderColumns.length; i++) {
				if (i > 0) {
					sql.append(","); //$NON-NLS-1$
				}
				sql.append(escapedOrderColumns.get(i));
			}
		}
		return sql.toString();
	}

	/**
	 * Result columns are read by position 1..n against the given names. A name such as "count(*)
	 * as n" is keyed by "n", the text after the last " as ". Null values are left out of the map,
	 * so a missing key means SQL NULL. With no columns the statement is closed at once and an
	 * empty list comes back.
	 */
	protected List<Map<String, Object>> executeSqlAndReturnMap(String[] sql, String... columns) throws SQLException {
		final boolean withColumns = (columns != null) && (columns.length > 0);

		try (Statement stmt = executeSqlStatement(!withColumns, sql)) {
			if (!withColumns) {
				return Collections.emptyList();
			}
			try (ResultSet rs = stmt.getResultSet()) {
				if (rs == null) {
					return Collections.emptyList();
				}
				// The fetch size only sets the list's initial capacity; it does not limit the rows
				// read.
				List<Map<String, Object>> result = new ArrayList<>(rs.getFetchSize());
				while (rs.next()) {
					Map<String, Object> line = new LinkedHashMap<>(columns.length);
					for (int i = 1; i <= columns.length; i++) {
						// use the alias of "<expr> as <alias>" as key
						final String column = columns[i - 1];
						final int asIndex = column.toLowerCase().lastIndexOf(" as ");
						final String col = asIndex > 0 ? column.substring(asIndex + 4) : column;
						try {
							Object object = rs.getObject(i);
							if (object != null) {
								if (object instanceof Clob) {
									Clob clob = (Clob) object;
									// reads the whole clob at once, limited to int length
									line.put(col, clob.getSubString(1, (int) clob.length()));
								} else {
									line.put(col, object);
								}
							}
						} catch (final Exception e) {
							// The full query, one statement per line, goes into the message so the
							// failing read can be traced.
							throw new SQLException("Could not read column '" + col + "'. Query:\n"
									+ JoinStr.join("\n", sql), e);
						}
					}
					result.add(line);
				}
				return result;
			}
		}
	}

	/**
	 * Returns 0 for null or empty updates without checking the connection. Placeholders follow the
	 * map's key order, and values are bound in that same order. A null value is bound as a VARCHAR
	 * null.
	 */
	protected int executeSqlUpdateStatement(String table, String where, Map<String, Object> updates) throws SQLException {
		if (updates == null || updates.isEmpty()) {
			return 0;
		}
		checkConnection();

		if (!this.supportsPreparedUpdateStatements) {
			return executeSqlUpdateSimpleStatement(table, where, updates);
		}

		final List<String> sortedKeys = new ArrayList<>(updates.keySet());
		final String columns = escapeAndJoinColumnNames(sortedKeys,c -> escapeColumn(c) + "=?");
		// For example, table t with updates {name:"x", flag:true} and where "id=1" gives "update t
		// set name=?,flag=? where id=1" (names escaped).
		final String updateSql = String.format("update %s set %s%s", table, columns, where == null || where.isEmpty() ? "" : " where " + where);

		// falls back to plain statements if the driver rejects prepared updates
		try {
			try (final PreparedStatement stmt = this.eaConnection.getConnection().prepareStatement(updateSql)) {
				for (int i = 1; i <= sortedKeys.size(); i++) {
					final int pos = i - 1;
					final String key = sortedKeys.get(pos);
					final Object value = updates.get(key);

					if (value == null) {
						stmt.setNull(i, Types.VARCHAR);
					} else if (value instanceof String) {
						stmt.setString(i, (String) value);
					} else if (value instanceof Integer) {
						stmt.setInt(i, (Integer) value);
					} else if (value instanceof Boolean) {
						stmt.setBoolean(i, (Boolean) value);
					} else {
						throw new UnsupportedOperationException("Type not implemented: " + value.getClass().getName());
					}
				}
				return stmt.executeUpdate();
			}
		} catch (SQLException e) {
			// Only a message containing the driver's "not supported" text or the SQLState
			// EA_UPDATE_MANY_FAILED turns off prepared updates and retries once with inline
			// literals. Any other failure is rethrown.
			if (this.supportsPreparedUpdateStatements) {
				if (e.getMessage() != null && e.getMessage().contains("prepared update statements are not supported")) {
					this.supportsPreparedUpdateStatements = false;
					return executeSqlUpdateSimpleStatement(table, where, updates);
				}
				if ("EA_UPDATE_MANY_FAILED".equals(e.getSQLState())) {
					this.supportsPreparedUpdateStatements = false;
					return executeSqlUpdateSimpleStatement(table, where, updates);
				}
			}
			throw e;
		} finally {
			changingQueryExecuted();
		}
	}

	/**
	 * Builds the SET list with literal values in the map's entry order. Strings are quoted with
	 * inner quotes doubled, so it's becomes 'it''s'. Booleans are written as true or false, and
	 * null as NULL.
	 */
	private int executeSqlUpdateSimpleStatement(String table, String where, Map<String, Object> updates)
			throws SQLException {
		StringBuilder sql = new StringBuilder("update ");
		sql.append(table);
		sql.append(" set ");
		boolean first = true;
		for (Map.Entry<String, Object> entry : updates.entrySet()) {
			if (!first) {
				sql.append(",");
			}
			first = false;
			sql.append(escapeColumn(entry.getKey()));
			sql.append("=");
			Object value = updates.get(entry.getKey());
			if (value == null) {
				sql.append("NULL");
			} else if (value instanceof String) {
				sql.append("'");
				String escapedValue = ((String) value).replace("'", "''");
				sql.append(escapedValue);
				sql.append("'");
			} else if (value instanceof Integer) {
				sql.append(value);
			} else if (value instanceof Boolean) {
				sql.append(String.valueOf(((Boolean) value).booleanValue()));
			} else {
				throw new UnsupportedOperationException("Type not implemented: " + value.getClass().getName());
			}
		}
		if (where != null && !where.isEmpty()) {
			sql.append(" where ");
			sql.append(where);
		}

		try (Statement stmt = this.eaConnection.getConnection().createStatement()) {
			return stmt.executeUpdate(sql.toString());
		} finally {
			changingQueryExecuted();
		}
	}

	/**
	 * A single column skips the stream; the result is the same as joining one element.
	 */
	protected String escapeAndJoinColumnNames(List<String> columns, Function<String, String> escape) {
		if (columns.size() == 1)
			return escape.apply(columns.get(0));
		return columns.stream().map(escape).collect(Collectors.joining(","));
	}

	@Override
	public String escapeColumn(String column) {
		return this.eaConnection.currentDriver.escapeColumn(column);
	}

	/**
	 * Reads at most count keys from the first result column and ignores any extra ones. If fewer
	 * than count come back, it throws instead of returning zeros.
	 */
	protected int[] getGeneratedId(PreparedStatement stmt, final int count) throws SQLException {
		try (ResultSet idResult = stmt.getGeneratedKeys()) {
			final int[] ids = new int[count];
			int i = 0;
			while (idResult.next() && i < count) {
				ids[i++] = idResult.getInt(1);
			}
			if (i != count)
				throw new IllegalStateException(String.format("fewer generated keys returned (%d) as expected (%d)", i, count));
			return ids;
		}
	}

	/**
	 * Returns only the first row, or an empty map when there are no rows or no columns were asked
	 * for.
	 */
	@Override
	public Map<String, Object> executeSql(final String[] sql, final String... columns) throws SQLException {
		if (this.eaConnection.replication) {
			// inserts into a replica must set the generation column
			for (final String stmt : sql) {
				// Only statements that start with "insert " after trimming, in any case, are
				// checked.
				final String stmtLower = stmt.trim().toLowerCase();
				if (stmtLower.startsWith("insert ")) {
					if (!stmt.contains(REPLICA_GENERATION_COLUMN)) {
						throw new IllegalArgumentException("Database is a replica so insert statement must insert '0' in column s_Generation, but it doesn't: " + stmt);
					}
				}
			}
		}
		List<Map<String, Object>> rows = executeSqlAndReturnMap(sql, columns);
		if (!rows.isEmpty())
			return rows.get(0);
		else
			return Collections.emptyMap();
	}

	/**
	 * When closeStatement is false the caller owns the returned Statement and must close it; when
	 * true, null is returned. The statements run one after another, and a failure stops the rest,
	 * while earlier ones stay executed.
	 */
	protected Statement executeSqlStatement(final boolean closeStatement, String... sql) throws SQLException {
		checkConnection();
		Statement statement = this.eaConnection.getConnection().createStatement();
		for (String s : sql) {
			try {
				statement.execute(s);
				if (isModifyingStatement(s)) {
					changingQueryExecuted();
				}
			} catch (SQLException e) {
				// ignore close error
				try { statement.close(); } catch (Exception ignore) {}
				
				String failedQuery = s;
				// Long queries are cut to the first 490 characters, "..." and the last 10
				// characters, so 503 characters in all.
				if (s.length() > 500) {
					failedQuery = s.substring(0, 490) + "..." + s.substring(s.length() - 10, s.length());
				}
				
				System.err.println("EABasicDatabaseAccess SQL execution failed (SQL state: " + e.getSQLState() + "), " + this.eaConnection + ": " + failedQuery);
				throw e;
			}
		}
		if (closeStatement) {
			statement.close();
			return null;
		} else {
			return statement;
		}
	}

	/**
	 * Only the first six characters after trimming are looked at, in lower case. A trimmed
	 * statement of six characters or fewer counts as not modifying, and so does anything other
	 * than insert, update or delete.
	 */
	private boolean isModifyingStatement(String stmt) {
		if (stmt == null || stmt.trim().length() <= 6) {
			return false;
		} else {
			String stmtCommand = stmt.trim().substring(0, 6).toLowerCase();
			if ("select".equals(stmtCommand)) {
				return false;
			} else if (!"insert".equals(stmtCommand) && !"update".equals(stmtCommand) && !"delete".equals(stmtCommand)) {
				return false;
			} else {
				return true;
			}
		}
	}

	protected abstract void changingQueryExecuted();

	@Override
	public String sqlIndexOf(String text, String needle) {
		return this.eaConnection.currentDriver.sqlIndexOf(text, needle);
	}

	@Override
	public String sqlColumnAsString(String column) {
		// 255 is the default length when the caller gives no size.
		int defaultLength = 255;
		return this.eaConnection.currentDriver.sqlColumnAsString(column, defaultLength);
	}

	@Override
	public String sqlColumnAsString(String column, int strSize) {
		return this.eaConnection.currentDriver.sqlColumnAsString(column, strSize);
	}

	@Override
	public boolean isSqlExceptionTooComplexQuery(SQLException e) {
		return this.eaConnection.currentDriver.isComplexQueryError(e);
	}

	@Override
	public boolean isReplication() {
		return eaConnection.replication;
	}

	@Override
	public boolean isReadOnly() {
		return eaConnection.readonly;
	}
	
	@Override
	public String formatDate(Date date) {
		return this.eaConnection.currentDriver.formatDate(this, date);
	}

	/**
	 * Prints the running number followed by ":" the first time this instance sees a query and "|"
	 * for a repeat, then hands the query to sqlLog.
	 */
	protected void count(String s) {
		if (this.queries.add(s)) {
			System.out.println((++counter) + ": " + s);
		} else {
			System.out.println((++counter) + "| " + s);
		}
		sqlLog(s);
	}
	
	protected abstract void sqlLog(String query);
}
