package com.valsalia.sql;

import com.valsalia.global.HashBucketBase;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The sequences of a connection's database as its CREATE (type 6), ALTER (type 9) and DROP (type
 * 22) SEQUENCE run them. A sequence is kept and its next value given by the statement engine
 * (SequenceGenerator advances one), which is not in this release, so each stops with
 * SQLFeatureNotSupportedException. Written from AbstractConnection.
 */
class IndexManager {
	private IndexManager() {
	}

	private static SQLException unsupported(String what, TableName sequence) {
		return new SQLFeatureNotSupportedException(what + " SEQUENCE " + sequence + " needs the statement engine, which is not in this release");
	}

	static int createIndex(AbstractConnection connection, boolean ifNotExists, TableName sequence, HashBucketBase options) throws SQLException {
		throw unsupported("CREATE", sequence);
	}

	static int executeIndexCommand(AbstractConnection connection, TableName sequence, HashBucketBase options) throws SQLException {
		throw unsupported("ALTER", sequence);
	}

	static int dropIndex(AbstractConnection connection, boolean ifExists, TableName sequence) throws SQLException {
		throw unsupported("DROP", sequence);
	}
}
