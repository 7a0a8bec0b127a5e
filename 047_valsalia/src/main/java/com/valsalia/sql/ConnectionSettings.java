package com.valsalia.sql;

import java.util.Properties;

/**
 * The settings a connection is opened with (its properties, loaded when it has any), which it
 * hands to the export of a SELECT INTO OUTFILE (AbstractConnection.getSettings). Written from
 * AbstractConnection.
 */
class ConnectionSettings {
	final Properties properties = new Properties();

	void load(Properties props) {
		properties.putAll(props);
	}
}
