package com.valsalia.global;

/**
 * The parts of a driver URL: the driver's row in SQLState.Driver_Infos, the host and port of a
 * remote URL (null and 0 for a local one) and the database path.
 */
public class ConnectionInfo {
    public int driverIndex;
    public String host;
    public int port;
    public String database;
}
