package com.valsalia.global;

/**
 * The parts of a driver URL: the driver table row whose prefix it starts with, and the host, port
 * and database that follow the prefix.
 */
public class ConnectionInfo {
    /** Row of SQLState.Driver_Infos whose URL prefix the URL starts with. */
    public int driverIndex;
    /** Host of a remote URL, null for a local one. */
    public String host;
    /** Port of a remote URL, 0 when none is given. */
    public int port;
    /** The database path, or null when the URL names none. */
    public String database;
}
