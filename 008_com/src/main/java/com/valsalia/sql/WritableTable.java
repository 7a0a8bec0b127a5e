package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.io.ConnectionSettings;

/**
 * A table a query can change, and lock while it does.
 */
public abstract class WritableTable extends BaseTable {

	/** The cursor the table's rows are read and changed through. */
	protected TableHandle tableHandle;

	/** The statement's operation the table was opened for (AbstractTable.prepareTableAccess). */
	protected int operation;

	protected WritableTable(String name, ConnectionSettings settings) {
		super(name, settings);
	}

	/** Whether the table is locked. */
	public abstract boolean isLocked() throws SQLException;

	/** Writes the table's pending changes. */
	public abstract void flush();

	/** The table its cursor reads and changes. */
	public AbstractTable getTable() throws SQLException {
		return tableHandle.getTable();
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
}
