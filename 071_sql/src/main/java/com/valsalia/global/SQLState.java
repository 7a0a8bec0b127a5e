package com.valsalia.global;

import java.sql.SQLException;

/**
 * The drivers of this release and their URLs, and the SQL exceptions they throw.
 */
public final class SQLState {
	// columns of a Driver_Infos row
	public static final int Subprotocol_Offset = 0;
	public static final int URL_Offset = 1;
	public static final int Class_Offset = 2;

	/**
	 * A driver's type is the position of its row. Each driver a user registers is followed by the
	 * embedded driver that it hands local connections on to.
	 */
	public static final String[][] Driver_Infos = {
		{ "hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver" },
		{ "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver" },
		{ "hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver" },
		{ "Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver" },
		{ "hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver" },
		{ "CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver" },
		{ "hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver" },
		{ "Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver" },
		{ "hxtt:paradox", "jdbc:hxtt:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver" },
		{ "Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver" },
		{ "hxtt:access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver" },
	};

	private SQLState() {
	}

	/**
	 * The error code is the SQL state read as a hexadecimal number: 0x8000 is state 08000
	 * (connection exception), 212992 (0x34000) is 34000.
	 */
	public static final SQLException SQLException(String message, int errorCode) {
		String state = Integer.toHexString(errorCode).toUpperCase();
		while (state.length() < 5) {
			state = "0" + state;
		}
		return new SQLException(message, state, errorCode);
	}
}
