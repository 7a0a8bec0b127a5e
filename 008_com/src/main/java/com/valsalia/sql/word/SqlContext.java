package com.valsalia.sql.word;

import java.util.Properties;

/**
 * The settings a Word database statement works under: the connection's properties, copied when a
 * statement changes them for itself.
 */
public class SqlContext implements Cloneable {

	protected Properties properties;

	public SqlContext(Properties properties) {
		this.properties = properties;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
