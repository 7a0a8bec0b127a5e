package com.valsalia.sql.common;

/**
 * What the connections of one driver share: the driver's type, which names it in messages and
 * metadata.
 */
public class ConnectionContext {
	private final int driverType;

	public ConnectionContext(int driverType) {
		this.driverType = driverType;
	}

	public int getDriverType() {
		return driverType;
	}
}
