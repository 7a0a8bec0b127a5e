package com.valsalia.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Builds the exceptions of the driver. The int code carries the SQL state in its hex digits
 * (0x42000 is state 42000) and is the vendor error code as well. Also holds the version tables of
 * the driver family, indexed by protocol (dialect less one).
 */
public final class ErrorFactory {

    /**
     * Per protocol index: [0] the product name and [3] the data the driver reads, as the driver
     * name prints them; no caller reads [1] or [2]. Only this release's own product (Excel, driver
     * 11, index 10) has a row; the table is sized for every dialect of the family, since callers
     * index it by dialect too.
     */
    public static final String[][] versionNames = new String[17][];

    /**
     * Per protocol index: main and minor version of the driver.
     */
    public static final int[][] versionCodes = new int[17][];

    static {
        versionNames[10] = new String[] {"Excel", null, null, "Excel files"};
        versionCodes[10] = new int[] {5, 0};
    }

    /**
     * The Java version as 14 for 1.4, 15 for 1.5 and so on; 9 and later count as 15 and above.
     */
    public static final int version = javaVersion();

    private ErrorFactory() {
    }

    private static int javaVersion() {
        String spec = System.getProperty("java.specification.version", "1.4");
        try {
            if (spec.startsWith("1."))
                return 10 + Integer.parseInt(spec.substring(2));
            return 10 + Integer.parseInt(spec);
        } catch (NumberFormatException e) {
            return 14;
        }
    }

    /**
     * A 1.4 VM whose runtime lacks the newer file channel features.
     */
    public static boolean isLegacy() {
        return version <= 14;
    }

    private static String state(int code) {
        String s = Integer.toHexString(code).toUpperCase();
        while (s.length() < 5)
            s = "0" + s;
        return s;
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, state(code), code);
    }

    /**
     * The value couldn't be turned into the named kind of value.
     */
    public static SQLException create(Object value, String kind) {
        return create("Failed to convert " + (value == null ? "null" : value.getClass().getName()) + " into " + kind, 0x22000);
    }

    /** An SQLException with another message, keeping the cause's SQL state, code and the cause itself. */
    public static SQLException create(String message, SQLException cause) {
        return new SQLException(message, cause.getSQLState(), cause.getErrorCode(), cause);
    }

    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }

    public static SQLException create(Throwable cause, int code) {
        if (cause instanceof SQLException)
            return (SQLException) cause;
        return create(cause.toString(), cause, code);
    }

    public static SQLException createSQLException(String message, int code) {
        return create(message, code);
    }

    public static SQLException createSQLException(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException newException(String message, int code) {
        return create(message, code);
    }

    public static SQLException newException(String message, Throwable cause, int code) {
        return create(message + cause.getMessage(), cause, code);
    }

    public static SQLException createException(String message, int code) {
        return create(message, code);
    }

    public static SQLException createException(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException newSQLException(String message, int code) {
        return create(message, code);
    }

    public static SQLException createError(String message, int code) {
        return create(message, code);
    }

    public static SQLException createError(String message, Throwable cause, int code) {
        return create(message + ": " + cause.getMessage(), cause, code);
    }

    public static SQLException throwSQLException(String message, int code) {
        return create(message, code);
    }

    public static SQLException wrap(String message, Throwable cause, int code) {
        return create(message + ": " + cause.getMessage(), cause, code);
    }

    public static SQLException wrap(Throwable cause, int code) {
        return create(cause, code);
    }

    /**
     * The warning that carries an exception that didn't stop the work.
     */
    public static SQLWarning wrap(SQLException e) {
        SQLWarning w = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
        w.initCause(e);
        return w;
    }

    /**
     * The evaluation version stops after its number of statements per dialect.
     */
    public static SQLException createLimitError(int protocolIndex, String version) {
        return create("The " + versionNames[protocolIndex][0] + " JDBC Driver " + version
                + " allows only a limited number of statements per connection.", 0x60000);
    }

    /**
     * The protocol index of a product by its subprotocol name ("excel" is 10), any case; -1 when
     * no row of versionNames names it.
     */
    public static int getSubprotocolIndex(String subprotocol) {
        for (int i = 0; i < versionNames.length; i++) {
            if (versionNames[i] != null && versionNames[i][0].equalsIgnoreCase(subprotocol))
                return i;
        }
        return -1;
    }

    /**
     * A connection of this VM's drivers for the URL, as the RMI driver server opens it for a
     * client; refused when the client's subprotocol names no product (index -1).
     */
    public static java.sql.Connection getConnection(int index, String url, java.util.Properties info)
            throws SQLException {
        if (index < 0)
            throw create("No suitable driver for " + url, 0x08001);
        return java.sql.DriverManager.getConnection(url, info);
    }
}
