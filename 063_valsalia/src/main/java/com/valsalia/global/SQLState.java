package com.valsalia.global;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The drivers' table (Driver_Infos: subprotocol, URL prefix, driver class, description) and the
 * errors they raise. A vendor code is its SQLSTATE read as hexadecimal: 0x22000 (139264) is state
 * "22000", 0x8003 (32771) is "08003".
 */
public final class SQLState {
    public static final int Subprotocol_Offset = 0;
    public static final int URL_Offset = 1;
    public static final int Class_Offset = 2;

    public static final String[][] Driver_Infos = {
        {"hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver", "Remote Access"},
        {"DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver", "dBase and FoxPro tables"},
        {"hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver", "dBase and FoxPro tables"},
        {"Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver", "flat text, CSV, TSV and fixed-length files"},
        {"hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver", "flat text, CSV, TSV and fixed-length files"},
        {"CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver", "flat text, CSV, TSV and fixed-length files"},
        {"hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver", "flat text, CSV, TSV and fixed-length files"},
    };

    /** Index i is server type i: 1 the socket server, 3 the RMI server. */
    public static final String[] Server_Type_Names = {"", "TCPServer", "UDPServer", "RMIServer", "HTTPServer", "FileProxy"};

    /** The Java version as the old releases counted it: 1.4 is 14, 17 is 170. */
    public static final int currentVMVersion = detectVMVersion();

    private static final Driver[] drivers = new Driver[Driver_Infos.length];

    private SQLState() {
    }

    private static int detectVMVersion() {
        String v = System.getProperty("java.specification.version", "1.4");
        try {
            if (v.startsWith("1."))
                return 10 + Integer.parseInt(v.substring(2));
            return Integer.parseInt(v) * 10;
        } catch (NumberFormatException e) {
            return 14;
        }
    }

    public static String getState(int vendorCode) {
        String s = Integer.toHexString(vendorCode).toUpperCase();
        while (s.length() < 5)
            s = "0" + s;
        return s;
    }

    public static final SQLException SQLException(String reason, int vendorCode) {
        return new SQLException(reason, getState(vendorCode), vendorCode);
    }

    /** The reason is the message, if any, then the cause's stack trace; the cause is kept. */
    public static final SQLException SQLException(String message, Throwable cause, int vendorCode) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (message != null)
            pw.println(message + ":");
        cause.printStackTrace(pw);
        pw.flush();
        SQLException e = new SQLException(sw.toString(), getState(vendorCode), vendorCode);
        e.initCause(cause);
        return e;
    }

    /** The evaluation limit of an unregistered driver: a feature-not-supported error. */
    public static final SQLException limitedFunction(String head) {
        return SQLException(head + " allows executing not more than 25 queries once.", 0xA000);
    }

    /** Index of a server type name, case and blanks ignored; an unknown or missing name is 0. */
    public static final int getServerType(String name) {
        if (name != null) {
            name = name.trim();
            for (int i = 0; i < Server_Type_Names.length; i++)
                if (Server_Type_Names[i].equalsIgnoreCase(name))
                    return i;
            if ("TCPCLIENT".equalsIgnoreCase(name))
                return -1;
        }
        return 0;
    }

    /** Row of a subprotocol, case ignored; Driver_Infos.length for an unknown one, -1 for null. */
    public static int getDriverOffsset(String subprotocol) {
        if (subprotocol == null)
            return -1;
        int i = 0;
        while (i < Driver_Infos.length && !subprotocol.equalsIgnoreCase(Driver_Infos[i][Subprotocol_Offset]))
            i++;
        return i;
    }

    /**
     * Connects through the driver of a row, loaded once by its class name; any other offset goes
     * to DriverManager.
     */
    public static Connection getConnection(int offset, String url, Properties info) throws SQLException {
        if (offset < 0 || offset >= Driver_Infos.length)
            return DriverManager.getConnection(url, info);
        Driver d;
        synchronized (drivers) {
            d = drivers[offset];
            if (d == null) {
                try {
                    d = (Driver) Class.forName(Driver_Infos[offset][Class_Offset]).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw SQLException("Failed to load Driver class: " + Driver_Infos[offset][Class_Offset], e, 0x8000);
                }
                drivers[offset] = d;
            }
        }
        return d.connect(url, info);
    }
}
