package com.valsalia.global;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Builds the driver's exceptions from its error codes. A code is its SQLSTATE's characters read
 * as hex digits: 0x42000 is "42000".
 */
public final class SQLState {
	private SQLState() {
	}

	static String getSqlState(int code) {
		String state = Integer.toHexString(code).toUpperCase();
		while (state.length() < 5)
			state = "0" + state;
		return state;
	}

	public static SQLException SQLException(String message, int code) {
		return new SQLException(message, getSqlState(code), code);
	}

	public static SQLException SQLException(String message, IOException cause, int code) {
		return new SQLException(message, getSqlState(code), code, cause);
	}
}
