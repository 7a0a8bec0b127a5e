package com.valsalia.collect;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Builds the driver's SQLExceptions and warnings. An error code is a SQLSTATE written as a
 * hexadecimal number (393216 = 0x60000 gives "60000"), and the exception carries both. A cause is
 * kept attached; an SQLException handed in as the cause is handed back as it is where the caller
 * only wraps.
 */
public final class ErrorFactory {
    /** The Java version as the code compares it: 13 for 1.3, 14 for 1.4, then 10 plus the feature release. */
    public static final int jdkVersion = javaVersion();

    /** The version that decides which table classes the server side may use; the same reading. */
    public static final int serverVersion = jdkVersion;

    private ErrorFactory() {
    }

    /** By server type: what the RMI name of a service says of how it is reached (3 is RMI). */
    public static final String[] protocolNames = {"", "", "", "RMI"};

    /**
     * The server type a serverType property names: RMI or 3 for an RMI registry, -1 as given, and
     * 1 (the message socket) for anything else or nothing.
     */
    public static int getServerType(String name) {
        if (name == null)
            return 1;
        name = name.trim();
        for (int i = 0; i < protocolNames.length; i++)
            if (protocolNames[i].length() > 0 && protocolNames[i].equalsIgnoreCase(name))
                return i;
        try {
            int type = Integer.parseInt(name);
            return type == -1 || type == 1 || type == 3 ? type : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The line separator of this platform, as bytes. */
    public static byte[] getLineSeparator() {
        return System.getProperty("line.separator", "\r\n").getBytes();
    }

    private static final byte[] NO_TERMINATOR = new byte[0];

    /** The line separator of a table that sets none; tables compare it by identity. */
    public static byte[] noTerminator() {
        return NO_TERMINATOR;
    }

    /** What a table without a line separator of its own uses: the platform's. */
    public static final byte[] DEFAULT_TERMINATOR = getLineSeparator();

    private static int javaVersion() {
        String v = System.getProperty("java.specification.version", "1.8");
        if (v.startsWith("1."))
            return 10 + Integer.parseInt(v.substring(2));
        return 10 + Integer.parseInt(v);
    }

    static String sqlState(int code) {
        StringBuilder state = new StringBuilder(Integer.toHexString(code).toUpperCase());
        while (state.length() < 5)
            state.insert(0, '0');
        return state.toString();
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, sqlState(code), code);
    }

    /** The message given, with the error attached as its cause. */
    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        if (cause != null)
            e.initCause(cause);
        return e;
    }

    /** The message given, with the SQLException's text and state, which stays attached. */
    public static SQLException create(String message, SQLException cause) {
        return wrap(message, cause);
    }

    /** The error's own text becomes the message, and the error stays attached. */
    public static SQLException create(Throwable cause, int code) {
        if (cause instanceof SQLException)
            return (SQLException) cause;
        return create(String.valueOf(cause), cause, code);
    }

    /** A value that can't be turned into the type the caller names. */
    public static SQLException create(Object value, String target) {
        return conversionError(value, target);
    }

    public static SQLException conversionError(Object value, String target) {
        return create("Can't convert " + (value == null ? "null" : value.getClass().getName() + " " + value)
                + " into " + target, 0x22018);
    }

    public static SQLException createError(String message, int code) {
        return create(message, code);
    }

    public static SQLException createException(String message, int code) {
        return create(message, code);
    }

    public static SQLException createException(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException newException(String message, int code) {
        return create(message, code);
    }

    public static SQLException convert(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException wrap(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException wrapException(Throwable cause, int code) {
        return create(cause, code);
    }

    /** An SQLException's text put behind the message, the SQLException kept as the cause. */
    public static SQLException wrap(String message, SQLException cause) {
        return new SQLException(message + ": " + cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), cause);
    }

    public static SQLException wrapException(String message, SQLException cause) {
        return wrap(message, cause);
    }

    public static SQLException wrapException(String message, Throwable cause, int code) {
        return create(message + ": " + cause, cause, code);
    }

    public static SQLWarning createWarning(String message, int code) {
        return new SQLWarning(message, sqlState(code), code);
    }

    /**
     * The cipher code of a cryptType setting: 0 for none. This release holds no cipher, so any
     * other value is refused.
     */
    public static int parseCryptType(String name) throws SQLException {
        if (name == null || name.length() == 0)
            return 0;
        throw create("Unsupported cryptType: " + name, 0x8000);
    }

    /** Whether an older JDK needs the separate SSL provider registered; Java 1.4 and later don't. */
    public static boolean needsSslProvider() {
        return jdkVersion < 14;
    }
}
