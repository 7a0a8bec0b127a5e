package com.valsalia.global;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The drivers' table (Driver_Infos) and the errors the engine raises. A vendor code is its
 * SQLSTATE read as hexadecimal: 0x22000 (139264) is state "22000".
 */
public final class SQLState {
    /**
     * Subprotocol, URL prefix, driver class, what it reads. A driver of type t is row t - 1
     * (DatabaseConnection.getDriverIndex): the XML driver (type 13) is row 12 and its embedded
     * engine (type 14) row 13. The family's other drivers keep their rows; this part holds none.
     */
    public static final String[][] Driver_Infos = {
        {"DBF", "jdbc:dbf:", null, "dBase and FoxPro files"},
        {"hxtt:dbf", "jdbc:hxtt:dbf:", null, "dBase and FoxPro files"},
        {"Text", "jdbc:text:", null, "flat text, CSV, TSV and fixed-length files"},
        {"hxtt:text", "jdbc:hxtt:text:", null, "flat text, CSV, TSV and fixed-length files"},
        {"CSV", "jdbc:csv:", null, "flat text, CSV, TSV and fixed-length files"},
        {"hxtt:csv", "jdbc:hxtt:csv:", null, "flat text, CSV, TSV and fixed-length files"},
        {"Paradox", "jdbc:paradox:", null, "Paradox files"},
        {"hxtt:paradox", "jdbc:hxtt:paradox:", null, "Paradox files"},
        {"Access", "jdbc:access:", null, "MS Access files"},
        {"hxtt:access", "jdbc:hxtt:access:", null, "MS Access files"},
        {"Excel", "jdbc:excel:", null, "MS Excel files"},
        {"hxtt:excel", "jdbc:hxtt:excel:", null, "MS Excel files"},
        {"XML", "jdbc:xml:", "com.valsalia.sql.xml.XMLDriver", "XML files"},
        {"hxtt:xml", "jdbc:hxtt:xml:", "com.valsalia.sql.xml.EmbeddedDriver", "XML files"},
    };

    /** The Java version as the old releases counted it: 1.4 is 14, 17 is 170. */
    public static final int currentVMVersion = detectVMVersion();

    private SQLState() {
    }

    /** The 1.4 VMs' channel locks fail on Samba shares; later VMs lock them. */
    public static boolean hasLameNIO4Samba() {
        return currentVMVersion < 15;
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

    private static String stateOf(int vendorCode) {
        String s = Integer.toHexString(vendorCode).toUpperCase();
        while (s.length() < 5)
            s = "0" + s;
        return s;
    }

    /** 0 for no encryption (null or empty), else BlockCipher.newInstance's type of the named method; unknown names fail. */
    public static int getCryptMethod(String name) throws SQLException {
        if (name == null || name.trim().length() == 0)
            return 0;
        String[] names = {"DES", "TRIDES", "BLOWFISH"};
        for (int i = 0; i < names.length; i++)
            if (names[i].equalsIgnoreCase(name.trim()))
                return i + 1;
        throw SQLException("Unknown cryptType: " + name, 0x22023);
    }

    public static SQLException SQLException(String reason, int vendorCode) {
        return new SQLException(reason, stateOf(vendorCode), vendorCode);
    }

    /** The reason is the message, if any, then the cause's own message; the cause is kept. */
    public static SQLException SQLException(String message, Throwable cause, int vendorCode) {
        String reason = message == null ? String.valueOf(cause) : message + ": " + cause;
        return new SQLException(reason, stateOf(vendorCode), vendorCode, cause);
    }

    /** A function that this evaluation build doesn't run past its limit. */
    public static SQLException limitedFunction(String head) {
        return SQLException(head + " is limited in this evaluation version.", 393216);
    }

    public static SQLException transferValueException(Object value, String wanted) {
        return SQLException("Can't convert " + value + " to " + wanted + ".", 139264);
    }

    /** The row of Driver_Infos whose subprotocol is the name given, case ignored; -1 if none. */
    public static int getDriverOffsset(String subprotocol) {
        for (int i = 0; i < Driver_Infos.length; i++)
            if (Driver_Infos[i][0].equalsIgnoreCase(subprotocol))
                return i;
        return -1;
    }

    /** Opens the connection through the driver of row offset. */
    public static Connection getConnection(int offset, String url, Properties info) throws SQLException {
        if (offset < 0 || offset >= Driver_Infos.length || Driver_Infos[offset][2] == null)
            throw SQLException("No suitable driver for " + url, 524288);
        Driver driver;
        try {
            driver = (Driver) Class.forName(Driver_Infos[offset][2]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw SQLException("No suitable driver for " + url + ": " + e, 524288);
        }
        return driver.connect(url, info);
    }
}
