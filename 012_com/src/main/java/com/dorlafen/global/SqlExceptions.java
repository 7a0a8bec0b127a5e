package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Makes the SQLExceptions of the driver. An error code holds its SQLSTATE as five hex digits
 * (0x42000 is "42000", a syntax error; 0x22000 is "22000", a data exception) and is also the
 * exception's vendor code.
 */
public final class SqlExceptions {
	private SqlExceptions() {
	}

	private static String state(int code) {
		return String.format("%05X", code);
	}

	public static SQLException create(String message, int code) {
		return new SQLException(message, state(code), code);
	}

	/**
	 * An SQLException for the given failure, with its message and the failure as its cause.
	 */
	public static SQLException wrap(Throwable cause, int code) {
		if (cause instanceof SQLException) {
			return (SQLException) cause;
		}
		return new SQLException(String.valueOf(cause.getMessage()), state(code), code, cause);
	}

	/**
	 * An SQLException with the given message that carries the one that caused it.
	 */
	public static SQLException chain(String message, SQLException cause) {
		SQLException e = new SQLException(message, cause.getSQLState(), cause.getErrorCode(), cause);
		e.setNextException(cause);
		return e;
	}
}
