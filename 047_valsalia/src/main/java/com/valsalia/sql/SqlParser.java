package com.valsalia.sql;

import com.valsalia.lalr.Symbol;
import com.valsalia.sql.common.BaseConnection;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The connection's SQL parser (AbstractConnection.parseSql): parse reads a statement text into the
 * statement list (a ParseResult) that result() then holds, under the connection's parse options
 * (maxDepth, which the connection sets to 5 for its version 10). The SQL grammar and its tables are
 * in no file of this release, so parse stops with SQLFeatureNotSupportedException, as the README
 * says, and leaves no result.
 */
class SqlParser {
	static final class Options {
		int maxDepth;
	}

	final Options options = new Options();
	private Symbol result;

	SqlParser(BaseConnection connection) {
	}

	void parse(String sql) throws SQLException {
		result = null;
		throw new SQLFeatureNotSupportedException(
				"Statements need the SQL parser, whose grammar is not in this release: " + sql);
	}

	Symbol result() {
		return result;
	}
}
