package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * CREATE, ALTER and DROP SEQUENCE (commands 8, 7 and 9), as DatabaseConnection runs them: a
 * sequence is the SequenceSpec its options make (SequenceSpec.fromOptions, alterOptions), kept by
 * its name in the database the connection opened while the program runs.
 */
final class UserCommands {
	private static final HashMap sequences = new HashMap();

	private static String key(DatabaseConnection conn, TableName name) {
		return conn.getSettings().databasePath + '/' + name.getFullName().toUpperCase();
	}

	static synchronized int createUser(DatabaseConnection conn, boolean ifNotExists, TableName name,
			IntHashMap options) throws SQLException {
		String key = key(conn, name);
		if (sequences.containsKey(key)) {
			if (ifNotExists)
				return 0;
			throw SQLState.SQLException("Failed to create sequence " + name.getFullName() + " because it exists.", 212992);
		}
		sequences.put(key, SequenceSpec.fromOptions(options));
		return 0;
	}

	static synchronized int grant(DatabaseConnection conn, TableName name, IntHashMap options) throws SQLException {
		SequenceSpec spec = (SequenceSpec) sequences.get(key(conn, name));
		if (spec == null)
			throw SQLState.SQLException("Failed to alter sequence " + name.getFullName() + " because it doesn't exist.", 212992);
		SequenceSpec.alterOptions(spec, options);
		return 0;
	}

	static synchronized int dropUser(DatabaseConnection conn, boolean ifExists, TableName name) throws SQLException {
		if (sequences.remove(key(conn, name)) == null && !ifExists)
			throw SQLState.SQLException("Failed to drop sequence " + name.getFullName() + " because it doesn't exist.", 212992);
		return 0;
	}
}
