package com.valsalia.sql.access;

import com.dorlafen.concurrent.StoreConfig;
import com.valsalia.sql.ConnectionFactory;
import com.valsalia.sql.HxttDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class EmbeddedDriver extends HxttDriver {
	public EmbeddedDriver() throws SQLException {
		super(10);
	}

	public Connection connect(String paramString, Properties paramProperties) throws SQLException {
		// Returning null for a foreign URL follows the JDBC connect contract, so DriverManager can
		// try other drivers.
		if (!acceptsURL(paramString))
			return null;
		StoreConfig localParseConfig = ConnectionFactory.parseConfig(driverType, paramString, paramProperties);
		// An empty path becomes null. At most one trailing '/' or '\' is removed: "data/" gives
		// "data", and "data//" gives "data/".
		if (localParseConfig.databasePath.length() == 0)
			localParseConfig.databasePath = null;
		else if ((localParseConfig.databasePath.length() > 0)
				&& ((localParseConfig.databasePath.charAt(localParseConfig.databasePath.length() - 1) == '/')
						|| (localParseConfig.databasePath.charAt(localParseConfig.databasePath.length() - 1) == '\\')))
			// drop the trailing path separator
			localParseConfig.databasePath = localParseConfig.databasePath.substring(0, localParseConfig.databasePath.length() - 1);
		localParseConfig.embedded = true;
		AccessConnection localAccessDatabase2 = new AccessConnection(localParseConfig, HxttDriver.sharedContext());
		try {
			localAccessDatabase2.initialize();
		} catch (Throwable localThrowable) {
			if (localThrowable instanceof SQLException)
				throw (SQLException) localThrowable;
			throw new SQLException(localThrowable.toString(), localThrowable);
		}
		return localAccessDatabase2;
	}
}
