package com.valsalia.sql.admin;

import java.util.Vector;

/**
 * <p>Define the interface template methods to get all connections and a specific connection.</p>
 */

public interface ConnectionRegistry {
    /**
     * Get all connections
     *
     * @return All connections
     */
    public Vector getConnections();

    /**
     * Search the connection by its ID.
     *
     * @param id connection ID
     * @return null if the ID does not exist; otherwise the connection with that ID
     */
     public  com.valsalia.sql.common.ConnectionBase findConnection(int id);
}
