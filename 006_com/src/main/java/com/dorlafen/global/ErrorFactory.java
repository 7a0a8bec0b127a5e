package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Makes the SQLExceptions the driver throws. The error code is the SQLState read as hexadecimal
 * digits (0x42000 is syntax error 42000, 0x22023 an invalid parameter value), and is kept as the
 * vendor code too.
 */
public final class ErrorFactory {
	private ErrorFactory() {
	}

	public static String sqlState(int code) {
		String state = Integer.toHexString(code).toUpperCase();
		while (state.length() < 5) {
			state = "0" + state;
		}
		return state;
	}

	public static SQLException create(String message, int code) {
		return new SQLException(message, sqlState(code), code);
	}

	/** A new message for a failure, keeping its error code and the failure as the cause. */
	public static SQLException create(String message, SQLException cause) {
		return create(message, cause, cause.getErrorCode());
	}

	public static SQLException create(String message, Throwable cause, int code) {
		SQLException e = create(message, code);
		if (cause != null) {
			e.initCause(cause);
		}
		return e;
	}

	/**
	 * An SQLException is handed back as it is; any other error becomes one with its text.
	 */
	public static SQLException create(Throwable cause, int code) {
		if (cause instanceof SQLException) {
			return (SQLException) cause;
		}
		return create(cause.toString(), cause, code);
	}

	public static SQLException create(Throwable cause) {
		return create(cause, 393216);
	}
}
