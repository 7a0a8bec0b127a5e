package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.EntryFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.TableName;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Makes the entries CachedTable shares (its cache's factory): the rows of a stored query run once
 * through the connection (source {connection, table name, ProcedureMetadata}) kept in memory as a
 * CachedTable, whose readers each read a clone; for a table name (source {connection, table name,
 * name}) a reader of such rows of the named table. Written from CachedTable.
 */
class CachedTableFactory implements EntryFactory {
	@Override
	public Object create(String key, int token, Object source, int flag, ConnectionInfo c, Object extra) throws SQLException {
		Object[] args = (Object[]) source;
		TableName name = (TableName) args[1];
		String sql = args[2] instanceof ProcedureMetadata ? args[2].toString() : "SELECT * FROM [" + args[2] + "]";
		Statement statement = ((java.sql.Connection) args[0]).createStatement();
		CachedTable table;
		try {
			table = new CachedTable(key, name.getPathName(), read(statement.executeQuery(sql), c.charset), token,
					c.timeoutMillis, flag);
		} finally {
			statement.close();
		}
		return args[2] instanceof ProcedureMetadata ? (Object) table : new WrappedResultSet(name, table, c, c.charset);
	}

	/** The rows of the result, with its columns' descriptions, in memory. */
	private static MemoryResultSet read(ResultSet rs, String charset) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ColumnInfo(null, i, meta.getColumnLabel(i + 1), meta.getColumnType(i + 1),
					meta.isNullable(i + 1), meta.getPrecision(i + 1), meta.getColumnDisplaySize(i + 1), meta.getScale(i + 1),
					charset);
		}
		ObjectArrayList rows = new ObjectArrayList();
		while (rs.next()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++)
				row[i] = rs.getObject(i + 1);
			rows.add(row);
		}
		return new MemoryResultSet(columns, rows, charset);
	}
}
