package com.valsalia.global;

import java.sql.SQLException;
import java.util.Properties;

/**
 * What a connection was opened with: its access mode and its properties, read by the
 * configurations that extend this one.
 */
public class DriverConfig
{
	public int accessMode;

	public DriverConfig(int mode, String url, Properties properties, String registerName) throws SQLException
	{
		this.accessMode = mode;
	}

	/** The property's value, or the default when it is absent. */
	protected static String getProperty(Properties properties, String name, String defaultValue)
	{
		return properties == null ? defaultValue : properties.getProperty(name, defaultValue);
	}

	/** True when the property reads "true" in any case; the default when it is absent. */
	protected static boolean getBooleanProperty(Properties properties, String name, boolean defaultValue)
	{
		String value = getProperty(properties, name, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
