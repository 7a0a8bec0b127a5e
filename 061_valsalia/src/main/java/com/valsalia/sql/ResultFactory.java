package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.storage.DatabaseConfig;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The engine's entry points, found in no file, written from their callers with only the members
 * they call.
 */
public class ResultFactory {

    /**
     * The settings of a connection to a URL of the driver of driverType: the URL's row among the
     * rows naming that driver's class gives the driver type (hxtt:text 4, hxtt:csv 6), and the
     * rest of the URL after its prefix is the database path.
     */
    public static DatabaseConfig openConnectionConfig(int driverType, String url, Properties props)
            throws SQLException {
        String driverClass = SQLState.Driver_Infos[driverType][2];
        for (int i = 0; i < SQLState.Driver_Infos.length; i++) {
            String prefix = SQLState.Driver_Infos[i][1];
            if (SQLState.Driver_Infos[i][2].equals(driverClass)
                    && url.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return new DatabaseConfig(i, url, props, url.substring(prefix.length()));
            }
        }
        throw SQLState.SQLException("Invalid URL: " + url, 0x08001);
    }

    /**
     * Closes a table cursor with the status (-1 when it is given up); a cursor that was never
     * opened is skipped, as the callers release in a finally block.
     */
    public static void releaseCursor(AbstractTable2 table, int status) throws SQLException {
        if (table != null) {
            table.closeCursor(status);
        }
    }
}
