package com.valsalia.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The drivers' table and the errors the engine raises. A vendor code is its SQLSTATE read as
 * hexadecimal: 0x22000 (139264) is state "22000".
 */
public final class ConversionErrors {
	/**
	 * Subprotocol, URL prefix, driver class, what it reads. A driver of type t is row t - 1: the
	 * Access driver (type 9) is row 8 and its embedded engine (type 10) row 9. The family's other
	 * drivers keep their rows; this release holds only the Access ones.
	 */
	public static final String[][] DRIVERS = {
		{"DBF", "jdbc:dbf:", null, "dBase and FoxPro files"},
		{"hxtt:dbf", "jdbc:hxtt:dbf:", null, "dBase and FoxPro files"},
		{"Text", "jdbc:text:", null, "flat text, CSV, TSV and fixed-length files"},
		{"hxtt:text", "jdbc:hxtt:text:", null, "flat text, CSV, TSV and fixed-length files"},
		{"CSV", "jdbc:csv:", null, "flat text, CSV, TSV and fixed-length files"},
		{"hxtt:csv", "jdbc:hxtt:csv:", null, "flat text, CSV, TSV and fixed-length files"},
		{"Paradox", "jdbc:paradox:", null, "Paradox files"},
		{"hxtt:paradox", "jdbc:hxtt:paradox:", null, "Paradox files"},
		{"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "MS Access files"},
		{"hxtt:access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver", "MS Access files"},
	};

	/**
	 * Each driver row's version, major and minor, as the connection reports it (getLimitMessage's
	 * "Version 7.0"): this release, 7.0, in every row, as HxttDriver's getMajorVersion and
	 * getMinorVersion give it.
	 */
	public static final int[][] versionTable = new int[DRIVERS.length][];

	static {
		for (int i = 0; i < versionTable.length; i++)
			versionTable[i] = new int[] { 7, 0 };
	}

	private ConversionErrors() {
	}

	/** The five-character SQLSTATE of a vendor code. */
	public static String getSQLState(int vendorCode) {
		String s = Integer.toHexString(vendorCode).toUpperCase();
		while (s.length() < 5)
			s = "0" + s;
		return s;
	}

	public static String sqlState(int vendorCode) {
		return getSQLState(vendorCode);
	}

	public static SQLException create(String reason, int vendorCode) {
		return new SQLException(reason, getSQLState(vendorCode), vendorCode);
	}

	/** The error with the exception that caused it. */
	public static SQLException create(String reason, Throwable cause, int vendorCode) {
		return new SQLException(reason, getSQLState(vendorCode), vendorCode, cause);
	}

	/** The error with the SQLException that caused it, under the cause's vendor code. */
	public static SQLException create(String reason, SQLException cause) {
		return create(reason, cause, cause.getErrorCode());
	}

	/**
	 * The error a trial version raises once its statement count is used up (AbstractConnection's
	 * trial counters): the driver's row (getVersionIndex) names it, version is its getLimitMessage.
	 */
	public static SQLException limitExceeded(int driverRow, String version) {
		return create(DRIVERS[driverRow][0] + " JDBC " + version + ": the trial version's limit of statements is reached", 0x0A000);
	}

	public static SQLException createException(String reason, int vendorCode) {
		return create(reason, vendorCode);
	}

	public static SQLException newException(String reason, int vendorCode) {
		return create(reason, vendorCode);
	}

	public static SQLException newSQLException(String reason, int vendorCode) {
		return create(reason, vendorCode);
	}

	public static SQLException error(String reason, int vendorCode) {
		return create(reason, vendorCode);
	}

	/** The reason is the message, then the cause's own text; the cause is kept. */
	public static SQLException createSQLException(String message, Throwable cause, int vendorCode) {
		String reason = message == null ? String.valueOf(cause) : message + ": " + cause;
		return new SQLException(reason, getSQLState(vendorCode), vendorCode, cause);
	}

	public static SQLException error(String message, Throwable cause, int vendorCode) {
		return createSQLException(message, cause, vendorCode);
	}

	/** An SQLException passes as it is; anything else is wrapped with its text. */
	public static SQLException wrapException(Throwable cause, int vendorCode) {
		if (cause instanceof SQLException)
			return (SQLException) cause;
		return createSQLException(null, cause, vendorCode);
	}

	public static SQLException cannotConvert(Object value, String wanted) {
		return create("Can't convert " + value + " to " + wanted + ".", 0x22000);
	}

	/** The same error as a warning, keeping its state, code and cause. */
	public static SQLWarning toWarning(SQLException e) {
		return new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
	}
}
