package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;

import java.util.Properties;

/**
 * SessionBase that also holds connection properties.
 */
public abstract class ConfiguredDriver extends SessionBase {
	private Properties properties = null;

	/**
	 * Retrieve the properties behind this connection.
	 */
	protected Properties getProperties() {
		return this.properties;
	}

	protected ConfiguredDriver(ConnectionConfig config, Properties p,
			TransactionCallback callback) {
		super(config, callback);
		this.properties = p;
	}
}
