/*
 * Describes a savepoint by id, name, holdability and type. Ids come from one counter shared by all
 * instances under a lock; it runs from 1 to 2147483647 and then starts over at 1.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class SavepointImpl {
	private static final transient Object LOCK = new Object();

	private static transient int counter = 0;

	int id = nextId();

	String name;

	int holdability;

	int type;

	private static int nextId() {
		synchronized (LOCK) {
			if (counter == 2147483647) {
				counter = 0;
			}

			return ++counter;
		}
	}

	protected SavepointImpl(String name, int holdability, int type) {
		// Example: an unnamed savepoint with id 7 is given the name _HXTT_SVPT7.
		this.name = (name == null ? "_HXTT_SVPT" + this.id : name);

		this.holdability = holdability;
		this.type = type;
	}

	public int getId() throws SQLException {
		return this.id;
	}

	public String getName() throws SQLException {
		return this.name;
	}

	public String toString() {
		return "Savepoint [name=" + this.name + "]";
	}

	public int hashCode() {
		return this.name.toUpperCase().hashCode();
	}

	/**
	 * A String matches ignoring case; another savepoint matches only if it is the same instance,
	 * even when it has the same name.
	 */
	public boolean equals(Object other) {
		if ((other instanceof String)) {
			return ((String) other).equalsIgnoreCase(this.name);
		}

		return this == other;
	}
}
