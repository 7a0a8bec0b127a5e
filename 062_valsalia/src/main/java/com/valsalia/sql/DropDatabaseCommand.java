package com.valsalia.sql;

/**
 * The statement BaseConnection runs under command type 10, dropping a database file through
 * dropDatabase with its name and IF EXISTS (missing from the first commit, written from
 * BaseConnection).
 */
class DropDatabaseCommand extends AbstractWriter {
	protected String databaseName;
	protected boolean ifExists;

	protected DropDatabaseCommand(String databaseName, boolean ifExists) {
		commandType = 10;
		this.databaseName = databaseName;
		this.ifExists = ifExists;
	}
}
