/*
 * Opens embedded connections to Word-backed databases. A URL this driver accepts is parsed into a
 * cache configuration, its database path is normalized, and it is marked embedded. A
 * WordConnection sharing the driver-wide state is then built and initialized before it is
 * returned.
 */
package com.valsalia.sql.word;

import com.dorlafen.cache.CacheConfig;
import com.valsalia.sql.ConnectionUrlParser;
import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
    public EmbeddedDriver() throws SQLException {
        super(20);
    }
    @Override
    public Connection connect(String u, Properties of) throws SQLException {
        // Returning null for a URL the driver does not accept follows the JDBC contract, so
        // DriverManager can try other drivers.
        if(!acceptsURL(u)){
            return null;
        }
        CacheConfig config = ConnectionUrlParser.parse(this.driverType, u, of);
        // An empty path becomes null, and only one trailing slash or backslash is removed, so
        // "C:/data/" becomes "C:/data".
        if(config.databasePath.length()==0){
            config.databasePath = null;
        }else if(config.databasePath.length()>0 && (config.databasePath.charAt(config.databasePath.length() -1) == '/' || config.databasePath.charAt(config.databasePath.length()-1) == '\\')){
            config.databasePath = config.databasePath.substring(0, config.databasePath.length() - 1);
        }
        config.embedded = true;

        WordConnection c = new WordConnection(config, HxttDriver.getSharedState());
        try{
            c.initialize();
        }catch (Throwable ex){
            // a failure in initialize, such as a database path that isn't there, reaches the caller
            if (ex instanceof SQLException)
                throw (SQLException) ex;
            // Any other throwable is wrapped with its cause kept, so connect only throws
            // SQLException.
            throw new SQLException(ex.toString(), ex);
        }
        return c;
    }
}
