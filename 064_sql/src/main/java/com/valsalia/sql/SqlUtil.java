package com.valsalia.sql;

import com.valsalia.util.SqlErrors;

import java.sql.SQLException;

/**
 * Entry to the SQL parser. The parser reads the SQL grammar from its tables, and this release
 * holds those tables empty: every statement stops here with an SQLException.
 */
public final class SqlUtil {
	private SqlUtil() {
	}

	public static Object parse(int kind, String sql, int parseMode, String description) throws SQLException {
		throw SqlErrors.create("Failed to parse \"" + sql + "\": the SQL parser's tables are empty in this release.",
				0x42000);
	}
}
