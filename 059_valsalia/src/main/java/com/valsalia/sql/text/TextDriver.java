package com.valsalia.sql.text;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The text driver the export window loads for its "HXTT Text(CSV)" sources. It registers with
 * DriverManager for jdbc:text:, and opens a folder of delimited text files, one table a file.
 * Properties may follow the folder after '?', as name=value pairs split by '&'.
 */
public class TextDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:text:";

    static {
        try {
            DriverManager.registerDriver(new TextDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String location = url.substring(URL_PREFIX.length());
        Properties props = new Properties();
        if (info != null) props.putAll(info);
        int q = location.indexOf('?');
        if (q >= 0) {
            String[] pairs = location.substring(q + 1).split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0) props.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            }
            location = location.substring(0, q);
        }
        File folder = new File(location.length() == 0 ? "." : location);
        if (!folder.isDirectory()) {
            throw new SQLException("No folder of text files at " + folder.getPath(), "08001");
        }
        return new TextConnection(url, folder, props);
    }

    /** The properties the connection reads, with their defaults. */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        String[][] known = {
            {"charSet", null}, {"csvfileExtension", "csv"},
            {"_CSV_Separator", ","}, {"_CSV_Header", "true"}, {"tmpdir", null}};
        DriverPropertyInfo[] infos = new DriverPropertyInfo[known.length];
        for (int i = 0; i < known.length; i++) {
            String given = info == null ? null : info.getProperty(known[i][0]);
            infos[i] = new DriverPropertyInfo(known[i][0], given != null ? given : known[i][1]);
        }
        return infos;
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
