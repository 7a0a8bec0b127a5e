/*
 * Connection base that keeps the Properties given at construction for subclasses and hands the
 * context and result handler to AbstractConnection.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Context;

import java.util.Properties;

public abstract class ConfiguredBase extends AbstractConnection {

	private Properties connectionProperties = null;

	protected Properties getConnectionProperties() {
		return connectionProperties;
	}

	protected ConfiguredBase(Context context, Properties properties,
			ResultHandler resultHandler) {
		super(context, resultHandler);
		connectionProperties = properties;
	}
}
