package com.valsalia.util;

import java.sql.SQLException;

/**
 * The SQL exceptions of the driver. An error code is the SQL state read as a hexadecimal number:
 * 212992 (0x34000) is state 34000, 786690 (0xC0102) is C0102.
 */
public final class SqlErrors {
	private SqlErrors() {
	}

	public static SQLException create(String message, int errorCode) {
		String state = Integer.toHexString(errorCode).toUpperCase();
		while (state.length() < 5) {
			state = "0" + state;
		}
		return new SQLException(message, state, errorCode);
	}

	/** A new exception with the message, the cause's state and code, and the cause chained. */
	public static SQLException wrap(String message, SQLException cause) {
		SQLException e = new SQLException(message, cause.getSQLState(), cause.getErrorCode(), cause);
		e.setNextException(cause);
		return e;
	}
}
