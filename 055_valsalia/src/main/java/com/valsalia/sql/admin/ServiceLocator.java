package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.NamedItem;

import java.sql.SQLException;

/**
 * Finds a service by the name in its configuration, on demand.
 */
public interface ServiceLocator {

    boolean isServiceAvailable(NamedItem config);

    ConnectionPool getService(NamedItem config) throws SQLException;
}
