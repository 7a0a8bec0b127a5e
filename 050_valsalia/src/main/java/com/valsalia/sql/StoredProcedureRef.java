package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
 * A stored procedure: a view whose SELECT has parameter markers, as DatabaseConnection finds it
 * among a catalog's view definitions (getProcedure) and ProcedureCall and CatalogScopedExecutor
 * run its text (sql) with the call's arguments as its parameters; view tells whether it was
 * defined as a view. Its columns, for the catalog's lists, are its parameters.
 */
class StoredProcedureRef {
	protected final String sql;
	protected final int parameterCount;
	protected final boolean view;

	StoredProcedureRef(String sql, int parameterCount, boolean view) {
		this.sql = sql;
		this.parameterCount = parameterCount;
		this.view = view;
	}

	/** Adds a row for each parameter whose name (@1, @2, ...) matches the pattern, as getProcedureColumns lists them. */
	void collectColumns(DatabaseConnection connection, ObjectList rows, String catalog, String schema, String name,
			String columnPattern) {
		for (int i = 1; i <= parameterCount; i++) {
			String column = "@" + i;
			if (DatabaseConnection.matchesPattern(column, columnPattern))
				rows.add(new Object[] { catalog, schema, name, column, (short) DatabaseMetaData.procedureColumnIn,
						Types.VARCHAR, "VARCHAR", 0, 0, (short) 0, (short) 10,
						(short) DatabaseMetaData.procedureNullableUnknown, null, null, null, null, null, i, "", name });
		}
	}
}
