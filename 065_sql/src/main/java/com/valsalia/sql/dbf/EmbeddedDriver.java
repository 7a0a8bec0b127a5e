/*
 * Opens a connection for accepted URLs. The URL and properties are parsed into a Context and its
 * path is normalized; a DBFDatabaseMetaData is then built, initialized and returned as the
 * Connection.
 */
package com.valsalia.sql.dbf;

import com.valsalia.file.Context;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
    public EmbeddedDriver() throws SQLException {
        super(2);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // By JDBC convention, null tells DriverManager that this driver does not handle the URL.
        if (!acceptsURL(url)) {
            return null;
        }

        if (info == null) {
            info = new Properties();
        }
        Context ctx = UrlParser.parse(driverType, url, info);
        // An empty path becomes null, and a single trailing slash or backslash is removed, so
        // "data/" becomes "data".
        if (ctx.path.length() == 0) {
            ctx.path = null;
        } else if (ctx.path.length() > 0) {
            // strip a trailing path separator
            if (ctx.path.charAt(ctx.path.length()-1) == '/' || ctx.path.charAt(ctx.path.length()-1) == '\\') {
                ctx.path = ctx.path.substring(0, ctx.path.length() - 1);
            }
        }
        DBFDatabaseMetaData meta = new DBFDatabaseMetaData(ctx, info, HxttDriver.getEnvironment());
        try {
            // Anything thrown by initialize is passed on to the caller as an SQLException, and
            // the metadata object is returned only when initialization succeeds.
            meta.initialize(200, meta);
        }
        catch (Throwable e) {
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw new SQLException(e.toString(), e);
        }
        return meta;
    }
}
