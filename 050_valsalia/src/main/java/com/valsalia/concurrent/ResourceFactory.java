package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Makes the shared resource a ResourcePool keeps under a key.
 */
public interface ResourceFactory {
	Object create(String handle, int bType, Object param, int atm, ExecutionContext ctx,
	        Object additional) throws SQLException;
}
