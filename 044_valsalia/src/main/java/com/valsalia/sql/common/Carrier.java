package com.valsalia.sql.common;

/**
 * Exposes a status code and the ConnectionEntry handle behind it.
 */
public interface Carrier {
	int getStatus();

	ConnectionEntry getHandle();
}
