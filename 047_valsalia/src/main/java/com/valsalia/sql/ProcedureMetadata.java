package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A stored query as a procedure: its SQL text, the count of its parameters and whether it returns
 * a result set. Its string form is its text, which CachedTable caches its result under, and the
 * text is what getProcedures shows as its remarks. Written from SharedAccessDatabase (which builds one
 * from a saved query), AbstractConnection, AccessDatabaseMetaData and CallableStatementImpl; its
 * rows of getProcedureColumns (addParameterRows, which AccessDatabaseMetaData named
 * addProcedureColumns).
 */
public class ProcedureMetadata {
	private final String sql;
	private final int parameterCount;
	private final boolean returnsResult;
	public final String remarks;

	public ProcedureMetadata(String sql, int parameterCount, boolean returnsResult) {
		this.sql = sql;
		this.parameterCount = parameterCount;
		this.returnsResult = returnsResult;
		this.remarks = sql;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public boolean returnsResult() {
		return returnsResult;
	}

	public String toString() {
		return sql;
	}

	/**
	 * Adds this procedure's rows of DatabaseMetaData.getProcedureColumns whose column name matches
	 * the pattern: one an input parameter (named by its position, the text's markers having no
	 * name, of unknown type), then, when it returns a result, one a column of the result, as its
	 * text prepared on the connection describes it.
	 */
	public void addParameterRows(AbstractConnection connection, ObjectArrayList results, String catalog, String schema,
			String name, String columnNamePattern) throws SQLException {
		int position = 0;
		for (int i = 1; i <= parameterCount; i++)
			addRow(results, catalog, schema, name, columnNamePattern, "?" + i, DatabaseMetaData.procedureColumnIn,
					Types.OTHER, "OTHER", 0, 0, ++position);
		if (!returnsResult)
			return;
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			ResultSetMetaData meta = statement.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++)
				addRow(results, catalog, schema, name, columnNamePattern, meta.getColumnLabel(i),
						DatabaseMetaData.procedureColumnResult, meta.getColumnType(i), meta.getColumnTypeName(i),
						meta.getPrecision(i), meta.getScale(i), ++position);
		}
		finally {
			statement.close();
		}
	}

	private static void addRow(ObjectArrayList results, String catalog, String schema, String name, String pattern,
			String column, int columnType, int dataType, String typeName, int precision, int scale, int position) {
		if (!AbstractConnection.matchesPattern(column, pattern))
			return;
		results.add(new Object[] { catalog, schema, name, column, new Short((short) columnType), new Integer(dataType),
				typeName, new Integer(precision), new Integer(precision), new Short((short) scale), new Short((short) 10),
				new Short((short) DatabaseMetaData.procedureNullableUnknown), null, null, null, null, null,
				new Integer(position), "", name });
	}
}
