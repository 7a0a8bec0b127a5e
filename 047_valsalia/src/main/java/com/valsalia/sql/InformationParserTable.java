package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The table INFORMATION_PARSER.SQL (AbstractConnection.openTable): the items of a statement as the
 * SQL parser reads it, a row each (SqlCommand.describe). The parser's tables are empty in this
 * release (SqlParser), so its rows stop with SQLFeatureNotSupportedException. Written from
 * AbstractConnection.
 */
class InformationParserTable extends AbstractResultTable {
	protected InformationParserTable(AbstractConnection connection, String name, ConnectionInfo config) {
		super(name, config);
	}

	@Override
	protected ResultSet openResultSet() throws SQLException {
		throw new SQLFeatureNotSupportedException("INFORMATION_PARSER." + getName() + " needs the SQL parser, which is not in this release");
	}
}
