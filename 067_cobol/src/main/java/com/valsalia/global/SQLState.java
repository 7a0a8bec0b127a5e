package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQLExceptions. The vendor code is a multiple of 4096 whose high part names
 * the kind of failure; the SQL state follows from it.
 */
public final class SQLState {
	private SQLState() {
	}

	public static SQLException SQLException(String message, int vendorCode) {
		return new SQLException(message, state(vendorCode), vendorCode);
	}

	private static String state(int vendorCode) {
		switch (vendorCode >> 12) {
		case 10: // 40960: not supported
			return "0A000";
		case 52: // table doesn't exist
		case 60: // table can't be created
			return "42S02";
		case 66: // syntax error
			return "42000";
		case 176: // timeout
			return "HYT00";
		default:
			return "S1000";
		}
	}
}
