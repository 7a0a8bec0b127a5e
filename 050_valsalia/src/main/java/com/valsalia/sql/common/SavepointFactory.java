package com.valsalia.sql.common;

import java.sql.Savepoint;

/**
 * The Savepoint a connection hands its caller for one it set (DatabaseConnection.setSavepoint):
 * its id and its name, which an unnamed savepoint is given too, as rollback and release find a
 * savepoint by name.
 */
public final class SavepointFactory {
	private SavepointFactory() {
	}

	public static Savepoint create(final int id, final String name) {
		return new Savepoint() {
			public int getSavepointId() {
				return id;
			}

			public String getSavepointName() {
				return name;
			}

			@Override
			public String toString() {
				return "Savepoint [name=" + name + ']';
			}
		};
	}
}
