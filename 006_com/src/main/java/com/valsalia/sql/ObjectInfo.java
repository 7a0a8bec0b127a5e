package com.valsalia.sql;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.RowSource;

/**
 * A stored query or procedure as the catalog keeps it: its SQL text, how many parameters it
 * takes, and whether it is a query that returns rows.
 */
public class ObjectInfo {
	public String sql;
	private int parameterCount;
	private boolean query;

	public ObjectInfo(String sql, int parameterCount, boolean query) {
		this.sql = sql;
		this.parameterCount = parameterCount;
		this.query = query;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public boolean isQuery() {
		return query;
	}

	/**
	 * Adds its rows of getProcedureColumns (the connection's view listing, mode 62) whose column
	 * name matches the pattern (null, empty and % match all, case ignored): one per parameter, an
	 * IN parameter of unknown type named by its position, then, for a query, one per column of its
	 * result as its text prepared on the connection describes it.
	 */
	public void collect(java.sql.Connection connection, ObjectArrayList rows, String catalog, String schema,
			String name, String pattern) throws SQLException {
		for (int i = 1; i <= parameterCount; i++)
			addRow(rows, catalog, schema, name, pattern, "?" + i, DatabaseMetaData.procedureColumnIn, Types.OTHER,
					"OTHER", 0, 0);
		if (!query)
			return;
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			ResultSetMetaData meta = statement.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++)
				addRow(rows, catalog, schema, name, pattern, meta.getColumnLabel(i),
						DatabaseMetaData.procedureColumnResult, meta.getColumnType(i), meta.getColumnTypeName(i),
						meta.getPrecision(i), meta.getScale(i));
		} finally {
			statement.close();
		}
	}

	private static void addRow(ObjectArrayList rows, String catalog, String schema, String name, String pattern,
			String column, int columnType, int dataType, String typeName, int precision, int scale) {
		if (pattern != null && pattern.length() > 0 && !"%".equals(pattern)
				&& !RowSource.like(column.toLowerCase(), pattern.toLowerCase()))
			return;
		rows.add(new Object[] { catalog, schema, name, column, Short.valueOf((short) columnType),
				Short.valueOf((short) dataType), typeName, Integer.valueOf(precision), Integer.valueOf(precision),
				Short.valueOf((short) scale), Short.valueOf((short) 10),
				Short.valueOf((short) DatabaseMetaData.procedureNullableUnknown), "" });
	}
}
