/*
 * Supplies the column names, count and types for connection rows from static members of
 * JdbcConnection, and maps a channel's fields to cell values by column index. It also builds a
 * connection pool for a service host, choosing a remote or a local service by whether the
 * connection properties name a host.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.EventTarget;
import com.valsalia.sql.JdbcConnection;

import java.sql.SQLException;

public class ConnectionTableModel extends AbstractAdminLogger
        {
    public String[] getColumnNames() {
        return JdbcConnection.CONNECTION_COLUMNS;
    }

    public int getColumnCount() {
        return JdbcConnection.getDriverMajorVersion();
    }

    public int getColumnType(int column) {
        return JdbcConnection.toSqlType(column);
    }

    /**
     * Columns 0 to 6 give URL, status, time, id, weight, host and port. A failed status read gives
     * " error ", and a null port or an index outside 0 to 6 gives "".
     */
    public Object getValueAt(com.dorlafen.msg.AbstractChannel connection, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return connection.buildUrl();
            case 1:
                try {
                    return connection.getStatusText();
                } catch (SQLException e) {
                }
                return " error ";
            case 2:
                // getTime() must be non-null here, or toString throws.
                return connection.getTime().toString();
            case 3:
                return new Integer(connection.getId());
            case 4:
                return new Integer(connection.getWeight());
            case 5:
                return connection.getHost();
            case 6:
                if (connection.getPort() != null) {
                    return new Integer(connection.getPort());
                }
                break;
        }
        return "";
    }

    /**
     * Passes every argument through to the chosen service. The local variant does not receive the
     * server argument.
     */
    public com.dorlafen.msg.ConnectionPool createConnection(com.dorlafen.msg.server.ServiceHost server, int pseudoConnectionType,
                                                          int idleTimeout, int maxConn, com.dorlafen.msg.ConnectionProperties props, EventTarget logger,
                                                          String label, boolean cacheFlags, boolean compress, String key) throws SQLException {
        // a configured host means the pool is served through the remote server
        if (props.host != null) {
            return new com.valsalia.sql.server.RmiServerService(server,
                    pseudoConnectionType, idleTimeout, maxConn, props, logger, label, cacheFlags, compress, key);
        } else {
            return new com.valsalia.sql.server.LocalServerService(pseudoConnectionType,
                    idleTimeout, maxConn, props, logger, label, cacheFlags, compress, key);
        }
    }
}
