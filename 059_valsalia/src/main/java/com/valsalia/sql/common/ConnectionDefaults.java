package com.valsalia.sql.common;

import java.sql.DriverManager;

/**
 * Defaults for new connections.
 */
class ConnectionDefaults
{
	/** The login timeout in seconds that DriverManager holds. */
	static int getTimeout() { return DriverManager.getLoginTimeout(); }
}
