/*
 * Answers queries with the parse results of a SQL text instead of stored table data. fetchRows
 * takes the SQL_COMMAND = ? condition out of the WHERE expressions and keeps its parameter, so it
 * must run before openResultSet reads sqlSource. openResultSet evaluates that parameter, parses
 * the text through the connection, and turns each emitted statement part into a seven-column row
 * of a MemoryResultSet. The result is cached and reused while the text stays the same, and
 * releaseIndex closes it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.value.FormattedValue;
import com.valsalia.sql.StatementInfo;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Parameter;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.StorageConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

//根据WHERE中SQL_COMMAND = ?指定的SQL语句，直接返回其解析信息，
//而不去表中获取数据
class SqlParserResultSet
	extends RowCursor {
	private AbstractConnection connection;
	private Parameter sqlSource;
	private ColumnInfo[] columns;
	/**
	 * Holds the rows built for lastSql and is rebuilt when the parameter yields a different text.
	 */
	private MemoryResultSet cachedResult;
	private String lastSql = null;
	protected SqlParserResultSet(AbstractConnection connection, String rowStyle,StorageConfig zipLevel) throws SQLException {
		super(rowStyle,zipLevel);
		this.connection = connection;
		// Columns are built once and shared between the row layout and every cached result.
		columns = createColumns(zipLevel.encoding);
		super.setColumns(columns, false, zipLevel.encoding);
	}

	@Override
	protected int resolveIndex(int start, String surfix, Object[] values) throws SQLException {
		return 0;
	}

	@Override
	protected void fetchRows(int offset, ObjectArrayList exp, ObjectArrayList filters, int mode, boolean forward, boolean recursion) throws SQLException {
		// Only conditions of op type 1036 are checked, with SQL_COMMAND on either side and a
		// parameter on the other. The match is removed at the same index from exp and from filters
		// so both lists stay aligned. The loop stops at the first match because removal shifts the
		// later items.
		for (int i = 0; i < exp.size(); i++) {
			ColumnSet exp2 = (ColumnSet) exp.getElement(i);
			if (exp2.opType == 1036) {
				if (exp2.operand instanceof NamedValue && ( (NamedValue) exp2.operand).getIdent().equalsName("SQL_COMMAND") && exp2.value instanceof Parameter) {
					exp.removeIndex(i);
					filters.removeIndex(i);
					sqlSource = (Parameter) exp2.value;
					break;
				}
				else if (exp2.value instanceof NamedValue && ( (NamedValue) exp2.value).getIdent().equalsName("SQL_COMMAND") && exp2.operand instanceof Parameter) {
					exp.removeIndex(i);
					filters.removeIndex(i);
					sqlSource = (Parameter) exp2.operand;
					break;
				}
			}
		}
		// sqlSource is not reset here, so a parameter kept from an earlier call also passes this
		// check.
		if (sqlSource == null) {
			throw ErrorFactory.create("INFORMATION_PARSER.sql need an SQL_COMMAND = ? condition in WHERE clause", 270337);
		}
	}

	@Override
	protected ResultSet openResultSet() throws SQLException {
		String sqlToExec = (String) sqlSource.evaluate(96, null);
		// A cache built for a different text is dropped so that it gets rebuilt. Repeating the
		// same text returns the same cached object.
		if (lastSql != null && lastSql.equals(sqlToExec) == false) {
			lastSql = null;
			cachedResult = null;
		}
		if (cachedResult == null) {
			PendingUpdates updates = connection.parseSql(sqlToExec);
			lastSql = sqlToExec;
			//更新数据结构转换为ResultSet
			ObjectArrayList rows = new ObjectArrayList();
			collectRows(rows, updates);
			cachedResult = new MemoryResultSet(columns, rows, connection.getConfig().encoding);
		}
		//输入资源释放时一并释放cached ResultSet
		return cachedResult;

	}

	/**
	 * Builds the same seven-column result for a single statement, without a connection or a cache.
	 */
	protected static ResultSet buildResultSet(SqlStatement updates, String rowStyle) throws SQLException {
		//更新数据结构转换为ResultSet
		ObjectArrayList rows = new ObjectArrayList();
		appendRows(rows, updates);
		return new MemoryResultSet(createColumns(rowStyle), rows, rowStyle);
	}

	protected static ColumnInfo[] createColumns(String rowStyle) {
		// The column order matches the row slots filled by appendRows: 0 SQL_TYPE, 1 OBJECT_TYPE,
		// 2 OBJECT_NAME, 3 SQL_COMMAND, 4 OBJECT_ALIAS, 5 TABLE_SCHEMA, 6 REMARKS. All of them are
		// nullable VARCHAR.
		ColumnInfo[] columns2 = new ColumnInfo[7];
		columns2[0] = new ColumnInfo(null, 0, "SQL_TYPE", Types.VARCHAR, ResultSetMetaData.columnNullable, 24, 0, 0, rowStyle);
		columns2[1] = new ColumnInfo(null, 1, "OBJECT_TYPE", Types.VARCHAR, ResultSetMetaData.columnNullable, 16, 0, 0, rowStyle);
		columns2[2] = new ColumnInfo(null, 2, "OBJECT_NAME", Types.VARCHAR, ResultSetMetaData.columnNullable, 16, 0, 0, rowStyle);
		columns2[3] = new ColumnInfo(null, 3, "SQL_COMMAND", Types.VARCHAR, ResultSetMetaData.columnNullable, 128, 0, 0, rowStyle);
		columns2[4] = new ColumnInfo(null, 4, "OBJECT_ALIAS", Types.VARCHAR, ResultSetMetaData.columnNullable, 16, 0, 0, rowStyle);
		columns2[5] = new ColumnInfo(null, 5, "TABLE_SCHEMA", Types.VARCHAR, ResultSetMetaData.columnNullable, 16, 0, 0, rowStyle);
		columns2[6] = new ColumnInfo(null, 6, "REMARKS", Types.VARCHAR, ResultSetMetaData.columnNullable, 128, 0, 0, rowStyle);
		return columns2;
	}

	protected static void collectRows(ObjectArrayList data, PendingUpdates updates) {
		for (int i = 0; i < updates.items.size(); i++) {
			SqlStatement update = (SqlStatement) updates.items.getElement(i);
			appendRows(data, update);
		}
	}

	/**
	 * Each emitted array must hold at least four items. Items 0, 1 and 3 are copied as they are,
	 * while item 2 is rendered by its type into OBJECT_NAME and, for some types, also into alias,
	 * schema or remarks. Slots that no branch fills stay null.
	 */
	protected static void appendRows(ObjectArrayList data, SqlStatement update) {
		ObjectArrayList data2 = new ObjectArrayList();
		update.emitTo(data2);
		Object[] source;
		for (int i = 0; i < data2.size(); i++) {
			source = (Object[]) data2.getElement(i);
			Object[] row = new Object[7];
			row[0] = source[0];
			row[1] = source[1];
			row[3] = source[3];
			if (source[2] instanceof StatementInfo) {
				StatementInfo ttti = (StatementInfo) source[2];
				row[2] = ttti.getName();
				row[4] = ttti.getAlias();
				row[5] = ttti.getSchema();
			}
			else if (source[2] instanceof Column) {
				row[2] = ( (Column) source[2]).getText();
			}
			else if (source[2] instanceof com.valsalia.sql.ColumnInfo) {
				com.valsalia.sql.ColumnInfo info = (com.valsalia.sql.ColumnInfo) source[2];
				row[2] = info.getIndexName((String) null);
				row[6] = info.description;
			}
			else if (source[2] instanceof ColumnRef) {
				row[2] = ( (ColumnRef) source[2]).getName();
			}
			else if (source[2] instanceof NamedValue) {
				NamedValue value = (NamedValue) source[2];
				row[2] = value.getIdent().getName();
				row[4] = value.getAlias();
			}
			else if (source[2] instanceof TransactionOptions) {
				String val ;
				// The standard JDBC isolation constants map to their names, and any other level,
				// such as TRANSACTION_NONE, is reported as NONE.
				switch ( ( (TransactionOptions) source[2]).isolationLevel) {
					case Connection.TRANSACTION_READ_UNCOMMITTED:
						val = "READ_UNCOMMITTED";
						break;
					case Connection.TRANSACTION_READ_COMMITTED:
						val = "READ_COMMITTED";
						break;
					case Connection.TRANSACTION_REPEATABLE_READ:
						val = "REPEATABLE_READ";
						break;
					case Connection.TRANSACTION_SERIALIZABLE:
						val = "SERIALIZABLE";
						break;
					default:
						val = "NONE";
				}
				row[2] = val;
			}
			else if (source[2] instanceof FormattedValue) {
				row[2] = source[2].toString();
			}
			else {
				row[2] = source[2];
			}
			// A fifth item becomes REMARKS and overrides any description set above.
			if (source.length == 5) {
				row[6] = source[4];
			}
			data.add(row);
		}
	}

	@Override
	protected void releaseIndex(int handle) throws SQLException {
		super.releaseIndex(handle);
		// Close failures are ignored and the cache is cleared either way. The connection is
		// dropped only when a cached result existed.
		if (cachedResult != null) {
			try {
				cachedResult.close();
			}
			catch (SQLException ex) {}
			finally {
				cachedResult = null;
			}
			this.connection = null;
		}
	}
}
