package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A statement a table runs on itself (AbstractRowCursor.executeCall, for a table in mode 4096,
 * with its parameters), which the table closes as it lets go of its resources. Running it is the
 * statement engine's work, which is not in this release, so execute stops with
 * SQLFeatureNotSupportedException. Written from AbstractRowCursor.
 */
class StatementCursor {
	/** Holds nothing to let go of, as no statement is run through it. */
	void close() {
	}

	static int execute(AbstractRowCursor table, int type, String sql, Object[] params, int options) throws SQLException {
		throw new SQLFeatureNotSupportedException("A statement on table " + table.name + " needs the statement engine, which is not in this release");
	}
}
