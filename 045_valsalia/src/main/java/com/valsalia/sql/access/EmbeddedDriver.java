/*
 * Opens databases in embedded mode: connect parses the URL and properties into a ConnectionConfig,
 * tidies its path, marks it embedded, then builds an AccessDatabase and validates it before
 * returning it.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.UrlParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver
{
    public EmbeddedDriver() throws java.sql.SQLException
    {
        super(10);
    }

    public Connection connect ( String url, Properties info ) throws SQLException
    {
        // A URL this driver does not accept yields null, as JDBC expects, so another driver can
        // try it.
        if (!acceptsURL ( url ))
            return null;
        ConnectionConfig config = UrlParser.parse(driverType, url, info);

        // An empty path becomes null and one trailing slash or backslash is dropped, so "db/"
        // becomes "db".
        if (config.path.length() == 0)
            config.path = null;
        else if (config.path.length() > 0 && (config.path.charAt(config.path.length()-1) == '/' || config.path.charAt(config.path.length()-1) == '\\'))
            config.path = config.path.substring(0, config.path.length() - 1);

        config.embedded = true;
        AccessDatabase accessDatabase= new AccessDatabase(config, HxttDriver.sharedContext());
        // Validation failures reach the caller as SQLException, with any other throwable wrapped
        // as its cause.
        try{
            accessDatabase.validateState();
        }catch(Throwable t)
        {
            // opening failures are reported to the caller
            if (t instanceof SQLException)
                throw (SQLException) t;
            throw new SQLException(t.toString(), t);
        }
        return accessDatabase;
    }
}
