package com.syvilia.bridges.ea.core.internal.resource;

/**
 * Hears about the state of the changes made through an EAModelDB.
 */
abstract class DatabaseStateListener {

	/** The first change since the last commit or rollback was made. */
	abstract void databaseModified();

	/** The changes were committed. */
	void databaseCommitted() {
	}

	/** The changes were rolled back or dropped. */
	void databaseRollback() {
	}
}
