package com.valsalia.global;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * The drivers' table (Driver_Infos: subprotocol, driver class, description) and the errors they
 * raise. A vendor code is its SQLSTATE read as hexadecimal: 0x22000 (139264) is state "22000".
 */
public final class SQLState {
    /**
     * Subprotocol, URL prefix, driver class, what it reads. A driver of type t is row t - 1: the
     * Text driver (type 3) is row 2, its embedded engine (type 4) row 3, the XML driver (13) row 12
     * and its file driver (14) row 13. The rows of the family's other drivers keep their places.
     */
    public static final String[][] Driver_Infos = {
        {"DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver", "dBase and FoxPro files"},
        {"hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver", "dBase and FoxPro files"},
        {"Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver", "flat text, CSV, TSV and fixed-length files"},
        {"hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver", "flat text, CSV, TSV and fixed-length files"},
        {"CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver", "flat text, CSV, TSV and fixed-length files"},
        {"hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver", "flat text, CSV, TSV and fixed-length files"},
        {"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver", "Paradox files"},
        {"hxtt:paradox", "jdbc:hxtt:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver", "Paradox files"},
        {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "MS Access files"},
        {"hxtt:access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver", "MS Access files"},
        {"Excel", "jdbc:excel:", "com.valsalia.sql.excel.ExcelDriver", "MS Excel files"},
        {"hxtt:excel", "jdbc:hxtt:excel:", "com.valsalia.sql.excel.EmbeddedDriver", "MS Excel files"},
        {"XML", "jdbc:xml:", "com.valsalia.sql.xml.TrialDriver", "XML files"},
        {"hxtt:xml", "jdbc:hxtt:xml:", "com.valsalia.sql.xml.FileDriver", "XML files"},
    };

    public static final byte[] CRLF = {'\r', '\n'};

    private static final byte[] EOL = System.getProperty("line.separator", "\r\n").getBytes();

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

    /** The line end of this system. */
    public static byte[] getEOL() {
        return EOL;
    }

    private static String stateOf(int vendorCode) {
        String s = Integer.toHexString(vendorCode).toUpperCase();
        while (s.length() < 5)
            s = "0" + s;
        return s;
    }

    public static SQLException SQLException(String reason, int vendorCode) {
        return new SQLException(reason, stateOf(vendorCode), vendorCode);
    }

    /** The reason is the message, if any, then the cause's stack trace; the cause is kept. */
    public static SQLException SQLException(String message, Throwable cause, int vendorCode) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (message != null)
            pw.println(message + ":");
        cause.printStackTrace(pw);
        pw.flush();
        SQLException e = new SQLException(sw.toString(), stateOf(vendorCode), vendorCode);
        e.initCause(cause);
        return e;
    }

    public static SQLWarning SQLWarning(String reason, int vendorCode) {
        return new SQLWarning(reason, stateOf(vendorCode), vendorCode);
    }

    /** The evaluation limit of an unregistered driver: a feature-not-supported error. */
    public static SQLException limitedFunction(String head) {
        return SQLException(head + " allows executing not more than 50 queries once.", 0xA000);
    }

    /** A value that can't be read as the wanted type: a data exception. */
    public static SQLException transferValueException(Object value, String wanted) {
        return SQLException("Can't convert " + (value == null ? "null" : value.getClass().getName() + " " + value)
                + " into " + wanted + ".", 0x22018);
    }

    /** 0 for no encryption (null or empty), else the known method's number; unknown names fail. */
    public static int getCryptMethod(String name) throws SQLException {
        if (name == null || name.trim().length() == 0)
            return 0;
        String[] names = {"DES", "TRIDES", "BLOWFISH"};
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(name.trim()))
                return i + 1;
        throw SQLException("Unknown cryptType: " + name, 0x22023);
    }

    /** Row of a subprotocol, case ignored; Driver_Infos.length for an unknown one, -1 for null. */
    public static int getDriverOffsset(String subprotocol) {
        if (subprotocol == null)
            return -1;
        int i = 0;
        while (i < Driver_Infos.length && !subprotocol.equalsIgnoreCase(Driver_Infos[i][0]))
            i++;
        return i;
    }

    /** Connects through the driver of a row, loaded once; any other offset goes to DriverManager. */
    public static Connection getConnection(int offset, String url, Properties info) throws SQLException {
        if (offset < 0 || offset >= Driver_Infos.length)
            return DriverManager.getConnection(url, info);
        Driver d;
        synchronized (drivers) {
            d = drivers[offset];
            if (d == null) {
                try {
                    d = (Driver) Class.forName(Driver_Infos[offset][2]).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw SQLException("Failed to load Driver class: " + Driver_Infos[offset][2], e, 0x8000);
                }
                drivers[offset] = d;
            }
        }
        return d.connect(url, info);
    }
}
