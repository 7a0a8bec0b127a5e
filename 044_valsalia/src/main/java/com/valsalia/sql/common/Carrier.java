package com.valsalia.sql.common;

/**
 * Exposes a status code and the Connection2 handle behind it.
 */
public interface Carrier {
	int getStatus();

	Connection2 getHandle();
}
