package com.valsalia.sql;

/**
 * The built-in tables of the INFORMATION_SCHEMA schema (AbstractConnection.openTable). No file of
 * this release defines one: forConnection gives null for every name, and the connection looks the
 * name up as a table of the database. Written from AbstractConnection.
 */
public abstract class InformationSchemaTable extends AbstractExpression {
	protected InformationSchemaTable(String name) {
		super(name);
	}

	static InformationSchemaTable forConnection(AbstractConnection connection, ConnectionProperties name) {
		return null;
	}
}
