package com.valsalia.sql.admin;

import java.util.Vector;

/**
 * <p>Implement the interface to get all connections and a specific connection.</p>
 */

class ConnectionRegistryImpl implements ConnectionRegistry  {
    /**data source object */
    com.valsalia.sql.common.ConnectionPool owner = null;

    ConnectionRegistryImpl(com.valsalia.sql.common.ConnectionPool owner) {
        this.owner = owner;
    }

    /**
     * Get all connections of the data source.
     *
     * @return Vector that contains ConnectionBase objects.
     */

    public Vector getConnections() {
        return owner.getConnections();
    }

    /**
     * Find the connection with the given ID.
     *
     * @param dat_sourceId connection ID
     * @return ConnectionBase object, or null if none matches
     */

    public com.valsalia.sql.common.ConnectionBase findConnection(int dat_sourceId) {
      Vector connections = getConnections();
        for (int i = 0; i < connections.size(); i++) {
            if (  ( (com.valsalia.sql.common.ConnectionBase)connections.elementAt(i)).getSessionVersion() ==
                dat_sourceId)
                return ( (com.valsalia.sql.common.ConnectionBase)connections.elementAt(i));
        }
        return null;
    }
}
