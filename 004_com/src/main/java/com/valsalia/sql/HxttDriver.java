package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.msg.MessageBundle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the DBF drivers. Their URL is jdbc:dbf: followed by the folder of the tables
 * (jdbc:dbf:/data/tables, or a path relative to the working folder) or a .dbc container;
 * jdbc:dbf://host:port/path names a driver server. The driver a user registers (kind 1) hands a
 * local URL on to the embedded driver (kind 2), which opens the files.
 */
public abstract class HxttDriver implements Driver {
    public static final String URL_PREFIX = "jdbc:dbf:";
    private static MessageBundle context;

    protected final int driverKind;

    protected HxttDriver(int driverKind) {
        this.driverKind = driverKind;
    }

    /** Registers the driver with DriverManager; a driver calls this when its class loads. */
    protected static void register(HxttDriver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to register " + driver, e);
        }
    }

    /** The context every connection of the drivers in this VM shares. */
    public static synchronized MessageBundle sharedContext() {
        if (context == null) {
            context = new MessageBundle();
        }
        return context;
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    /** Hands a local URL on to the embedded driver; null for another driver's URL. */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        if (UrlParser.isRemote(url)) {
            throw ExceptionFactory.create("Can't connect " + url + ": the remote driver needs its message layer, which"
                    + " this release doesn't hold", 0x08001);
        }
        return new com.valsalia.sql.dbf.EmbeddedDriver().connect(url, info);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        String[][] names = {
            {"charSet", "Charset of the text in the files"},
            {"readOnly", "Opens the files for reading only"},
            {"lockType", "How records and files are locked"},
            {"versionNumber", "dBase/FoxPro version of new tables, in hex (30 is Visual FoxPro)"},
            {"Default Index Suffix", "Index file type new indexes get: IDX, CDX, MDX, NDX or NTX"},
            {"deletesAreVisible", "Whether deleted records are read"},
            {"loadIndices", "Whether read-only cursors load the index files"}};
        DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new DriverPropertyInfo(names[i][0], info == null ? null : info.getProperty(names[i][0]));
            result[i].description = names[i][1];
        }
        return result;
    }

    @Override
    public int getMajorVersion() {
        return 7;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver doesn't log through java.util.logging");
    }
}
