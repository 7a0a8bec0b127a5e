package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.io.ConnectionSettings;

/**
 * A table as a query walks it: named as a statement names it, it stands on one row at a time, and
 * is the source its columns read their values from.
 */
public abstract class BaseTable extends QualifiedName implements RowSource {

	/** The connection's settings the table is read under. */
	protected ConnectionSettings settings;

	protected BaseTable(String name, ConnectionSettings settings) {
		super(name);
		this.settings = settings;
	}

	/** The key of the row it stands on. */
	public abstract Object getKey() throws SQLException;

	/** The row id of the row it stands on. */
	public abstract long getRowId() throws SQLException;

	/** Gives up what the table holds open for its query; the order is the query's release order. */
	protected void release(int order) throws SQLException {
	}
}
