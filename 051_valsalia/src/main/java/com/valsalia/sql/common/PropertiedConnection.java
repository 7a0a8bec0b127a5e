/*
 * Adds to BaseConnection a Properties object fixed at construction and readable by subclasses and
 * this package.
 */
package com.valsalia.sql.common;

import com.valsalia.global.OpenOptions;

import java.util.Properties;

public abstract class PropertiedConnection extends BaseConnection {
	private Properties properties = null;
	
	protected Properties getProperties(){
		return properties;
	}
	
	protected PropertiedConnection(OpenOptions options, Properties props, TransactionCallback callback) {
		super(options, callback);
		properties = props;
	}

}
