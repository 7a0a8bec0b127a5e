package com.valsalia.sql;

import java.util.Properties;

/**
 * The definition of a table's rows; a connection's own definition carries the properties that
 * each table definition starts from.
 */
public class TableDefinition {
	protected final Properties options = new Properties();

	public TableDefinition() {
	}

	/** A definition starting from the base's options. */
	public TableDefinition(TableDefinition base) {
		if (base != null)
			options.putAll(base.options);
	}

	/** Takes the connection's properties. */
	public void load(Properties properties) {
		options.putAll(properties);
	}
}
