package com.valsalia.sql.common;

/**
 * The environment that the drivers open their connections in (HxttDriver.getEnvironment): one for
 * the drivers of this release, handed to each connection's metadata as it is built.
 */
public class ConnectionInfo {
}
