package com.valsalia.sql;

/**
 * The statement BaseConnection runs under command type 113, dropping a database file through
 * dropDatabase with its name and IF EXISTS (missing from the first commit, written from
 * BaseConnection).
 */
class DropDatabaseStatement extends AbstractWriter {
	protected String databaseName;
	protected boolean ifExists;

	protected DropDatabaseStatement(String databaseName, boolean ifExists) {
		commandType = 113;
		this.databaseName = databaseName;
		this.ifExists = ifExists;
	}
}
