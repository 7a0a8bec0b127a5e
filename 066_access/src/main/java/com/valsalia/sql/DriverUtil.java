package com.valsalia.sql;

import com.valsalia.concurrent.UrlInfo;

import java.sql.SQLException;
import java.util.Properties;

/**
 * URL parsing and statement clean-up the drivers share.
 */
public final class DriverUtil {
    private DriverUtil() {
    }

    /**
     * Reads a driver URL: the path, and the settings after ? or ; as name=value pairs separated by
     * ; or &amp;.
     */
    public static UrlInfo parseUrl(int driverType, String url, Properties properties) throws SQLException {
        String prefix = HxttDriver.prefixOf(driverType);
        if (prefix == null || url == null || !url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            throw HxttDriver.invalidUrl(url);
        }
        Properties inUrl = new Properties();
        int start = -1;
        for (char c : new char[] {'?', ';'}) {
            int i = url.indexOf(c, prefix.length());
            if (i >= 0 && (start < 0 || i < start)) {
                start = i;
            }
        }
        if (start >= 0) {
            for (String pair : url.substring(start + 1).split("[;&]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    inUrl.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return new UrlInfo(driverType, properties, url, inUrl);
    }

    /**
     * Closes an internal statement; null is left alone and a failure is dropped, since this runs
     * on the way out of another operation.
     */
    public static void close(InternalStatement statement, int reason) {
        if (statement != null) {
            try {
                statement.close(reason);
            } catch (SQLException e) {
            }
        }
    }
}
