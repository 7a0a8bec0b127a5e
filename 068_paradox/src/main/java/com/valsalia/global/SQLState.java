package com.valsalia.global;

import java.sql.SQLException;

/**
 * The drivers' table of URL prefixes and the factory of their SQLExceptions.
 */
public final class SQLState {
	/** [0] subprotocol, [1] URL prefix, [2] driver class; a row's position is its driver type. */
	public static final String[][] Driver_Infos = new String[][] {
		{ "hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver" },
		{ "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver" },
		{ "hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver" },
		{ "Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver" },
		{ "hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver" },
		{ "CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver" },
		{ "hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver" },
		{ "Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver" },
		{ "hxtt:paradox", "jdbc:hxtt:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver" },
	};
	public static final int URL_Offset = 1;
	public static final int Class_Offset = 2;

	private SQLState() {
	}

	/**
	 * An SQLException whose vendor code is the given code; the code's high bits give its class:
	 * 0x34000 (212992) a missing table or file, 0x22000 (139264) bad data, others general errors.
	 */
	public static SQLException SQLException(String message, int code) {
		String state;
		switch (code >> 12) {
		case 0x34:
			state = "42S02";
			break;
		case 0x22:
			state = "22000";
			break;
		case 0x0A:
			state = "0A000";
			break;
		default:
			state = "HY000";
		}
		return new SQLException(message, state, code);
	}
}
