package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Builds the driver's SQLExceptions. An error code is the SQL state read as five hex digits:
 * 139264 is 0x22000, state "22000"; 40960 is 0x0A000, state "0A000" (feature not supported).
 */
public final class ErrorUtil {
    private ErrorUtil() {
    }

    /** The five-character SQL state of an error code, e.g. 163840 gives "28000". */
    public static String getSqlState(int code) {
        String hex = Integer.toHexString(code).toUpperCase();
        while (hex.length() < 5) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static SQLException create(String message, int code) {
        String state = getSqlState(code);
        if (state.startsWith("0A")) {
            return new SQLFeatureNotSupportedException(message, state, code);
        }
        return new SQLException(message, state, code);
    }

    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }

    /** The cause's own text under the given code; an SQLException is handed on as it is. */
    public static SQLException create(Throwable cause, int code) {
        if (cause instanceof SQLException) {
            return (SQLException) cause;
        }
        return create(cause.toString(), cause, code);
    }

    /** A new message over an SQLException, keeping its state and code. */
    public static SQLException create(String message, SQLException cause) {
        SQLException e = new SQLException(message, cause.getSQLState(), cause.getErrorCode());
        e.initCause(cause);
        return e;
    }

    /** The value is not of the expected kind, e.g. "5 isn't a json array". */
    public static SQLException typeError(Object value, String expected) {
        return create(ValueConverter.toStringValue(value, null) + " isn't " + expected, 139264);
    }
}
