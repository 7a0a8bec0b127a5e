package com.valsalia.sql.common;

import java.sql.Savepoint;

/**
 * A savepoint of a connection's session, by its number and name (AbstractConnection, which also
 * named it SavepointInfo, and CallInterface, which hands both to a remote client). The session
 * gives an unnamed savepoint a name too: the connection rolls back and releases savepoints by it.
 */
public class SavepointImpl implements Savepoint {
	private final int id;
	private final String name;

	private SavepointImpl(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static SavepointImpl of(int id, String name) {
		return new SavepointImpl(id, name);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int getSavepointId() {
		return id;
	}

	@Override
	public String getSavepointName() {
		return name;
	}
}
