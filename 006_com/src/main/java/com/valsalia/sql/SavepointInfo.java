package com.valsalia.sql;

/**
 * A savepoint of a transaction: its name (null when unnamed) and how many statements and cursors
 * the transaction held when it was set. It equals its name, so the transaction finds it by name.
 */
public class SavepointInfo {
	private static int lastId = 0;

	private final int id;
	private final String name;
	protected final int statementIndex;
	protected final int cursorIndex;

	protected SavepointInfo(String name, int statementIndex, int cursorIndex) {
		synchronized (SavepointInfo.class) {
			this.id = ++lastId;
		}
		this.name = name;
		this.statementIndex = statementIndex;
		this.cursorIndex = cursorIndex;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object other) {
		if (other instanceof SavepointInfo) {
			return other == this;
		}
		return name != null && name.equals(other);
	}

	public int hashCode() {
		return name == null ? id : name.hashCode();
	}
}
