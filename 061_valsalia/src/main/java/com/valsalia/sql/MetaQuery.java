package com.valsalia.sql;

import com.valsalia.global.AbstractHashTable;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.SQLException;

/**
 * The runners of the sequence and column commands (in no file), written from the connection,
 * which runs a parsed SequenceStatement (7), ColumnQueryCommand (8) or ColumnHolder (9) with
 * them and reads back a count. Those commands come only from the parser, whose grammar tables
 * are empty in this release, so each stops as the other plan runners do.
 */
class MetaQuery {
	static int executeSequence(AbstractConnection connection, ConnectionInfo name, AbstractHashTable options)
			throws SQLException {
		throw ResultFactory.needsParser("a sequence command");
	}

	static int executeColumnQuery(AbstractConnection connection, boolean option, ConnectionInfo name,
			AbstractHashTable value) throws SQLException {
		throw ResultFactory.needsParser("a column command");
	}

	static int executeColumnCommand(AbstractConnection connection, boolean flag, ConnectionInfo info)
			throws SQLException {
		throw ResultFactory.needsParser("a column command");
	}
}
