package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The built-in tables of the INFORMATION_SCHEMA schema (AbstractConnection.openTable). No file of
 * this release defines one: forConnection gives null for every name, and the connection looks the
 * name up as a table of the database. Written from AbstractConnection.
 */
public abstract class InformationSchemaTable extends AbstractExpression {
	protected InformationSchemaTable(String name) {
		super(name);
	}

	/**
	 * Whether the table takes a condition of the query on its own columns, as the join planner
	 * hands it one (ColumnKeys): one it takes filters its listing and leaves the query's conditions.
	 */
	protected abstract boolean accepts(com.valsalia.data.RowSource condition) throws SQLException;

	static InformationSchemaTable forConnection(AbstractConnection connection, ConnectionProperties name) {
		return null;
	}
}
