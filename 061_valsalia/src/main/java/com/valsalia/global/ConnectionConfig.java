/*
 * Reads connection settings out of a Properties object into public fields, filling defaults and
 * clamping values as it goes, and builds the normalized fullUrl from the database name, host and
 * the driver tables in SQLState. All parsing happens in the constructor; with null properties only
 * the driver type, URLs and database name are set. The static helpers read single properties with
 * fallbacks.
 */
package com.valsalia.global;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Extract java config information.
 * 
 */
public class ConnectionConfig
{

	public int driverType;
	public Properties properties;

	public String url = null;
	public String rawUrl = null;
	public String fullUrl = null;

	//Host
	public boolean useHost = false;
	public String host = null;
	public int port = 0;
	public String databaseName = null;
	public int serverType;

	public String user = null;
	public String password = null;
	public int lockTimeout = 1000;
	public String charSet = null;
	public boolean nullFlag = false;
	/**
	 * Idle limit in milliseconds; the maxIdleTime property itself is given in minutes.
	 */
	public int maxIdleTime = 1800000; //半个小时
	public Calendar calendar = null;

	public ConnectionConfig(int driverType, String url, Properties properties, String databaseName)
			throws SQLException
	{
		this.driverType = driverType;
		this.properties = properties;

		this.rawUrl = url;
		this.url = url;
		this.databaseName = databaseName;

		if (properties != null)
		{
			//host
			this.host = properties.getProperty("host");
			// An empty host counts as no host, which also leaves port at 0 and useHost false.
			if (this.host != null && this.host.length() == 0)
			{
				this.host = null;
			}
			if (this.host != null)
			{
				//port
				String port = properties.getProperty("port");
				if (port != null)
				{
					this.port = Integer.parseInt(port);
				}
				// A missing or non-positive port falls back to 8029; a non-numeric value makes
				// parseInt throw NumberFormatException.
				if (this.port <= 0)
					this.port = 8029;
			}

			//user
			this.user = properties.getProperty("user");

			//password
			this.password = properties.getProperty("password");

			//charSet
			this.charSet = getStringProperty(properties,
					"charSet", null);

			//lockTimeout
			String lockTimeout = properties.getProperty("lockTimeout");
			if (lockTimeout != null)
			{
				this.lockTimeout = Integer.parseInt(lockTimeout);
				// Only zero is replaced; a negative timeout is kept as given.
				if (this.lockTimeout == 0)
				{
					this.lockTimeout = 1000;
				}
			}

			//maxIdleTime
			String maxIdleTime = properties.getProperty("maxIdleTime");
			if (maxIdleTime != null)
			{
				this.maxIdleTime = Integer.parseInt(maxIdleTime);
				// Minutes are clamped to at most 1440, with non-positive values meaning 30, then
				// converted: "90" gives 90 * 60000 = 5400000 ms.
				if (this.maxIdleTime <= 0)
				{
					this.maxIdleTime = 30;
				}
				else if (this.maxIdleTime > 1440)
				{
					this.maxIdleTime = 1440;
				}
				this.maxIdleTime *= 60 * 1000;
			}

			//serverType
			this.serverType = SQLState.getServerType(properties.getProperty("serverType"));
			// Server type 5 never uses the host; any other type with a host makes the connection
			// remote, and type 0 becomes 1, which is also written back into the properties.
			if (serverType != 5 && host != null)
			{
				//非本机连接
				this.useHost = true;
				if (this.serverType == 0)
				{
					this.serverType = 1; //默认服务器类型
					properties.setProperty("serverType", SQLState.Server_Type_Names[this.serverType]);
				}
			}
			//完整URL
			if (url != null)
			{
				// databaseName must be non-null here. It is upper-cased and one trailing slash or
				// backslash dropped; a local URL is the driver prefix, "/" and the name, while a
				// remote one adds "//host:port/" and the server type name.
				fullUrl = databaseName.toUpperCase();
				if (fullUrl.length() > 0
						&& (fullUrl.charAt(fullUrl.length() - 1) == '/' || fullUrl.charAt(fullUrl.length() - 1) == '\\'))
				{
					fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
				}
				if (host == null)
				{
					fullUrl = SQLState.Driver_Infos[driverType][0] + "/"
							+ fullUrl;
				}
				else
				{
					fullUrl = "//" + host + ":" + port
							+ "/" + SQLState.Driver_Infos[driverType][0]
							+ SQLState.Server_Type_Names[serverType]
							+ "/" + fullUrl;
				}
			}

			//timezone
			String timezone = properties.getProperty("timezone");
			if (timezone != null)
			{
				if (timezone.equalsIgnoreCase("local"))
				{
					this.calendar = CalendarUtils.getLocalCalendar();
				}
				else
				{
					// TimeZone.getTimeZone yields GMT for an unknown id, so an unrecognized value
					// does not throw.
					TimeZone tz = TimeZone.getTimeZone(timezone);
					this.calendar = Calendar.getInstance(tz);
				}
			}
		}
	}

	public final static String getPropertyOr(final Properties props,
			final String prop1, final String prop2)
	{
		// prop1 wins whenever it is present; prop2 is read only when prop1 is missing.
		String val = props.getProperty(prop1);
		if (val == null)
		{
			val = props.getProperty(prop2);
		}
		return val;
	}

	/**
	 * A missing key gives dft, while an empty value or the literal "null" gives null, not dft.
	 */
	public final static String getStringProperty(final Properties props,
			final String key, final String dft)
	{
		String val = props.getProperty(key);
		if (val == null)
		{
			val = dft;
		}
		else if ("null".equals(val) || val.length() == 0)
		{
			val = null;
		}
		return val;
	}

	public final static boolean getBooleanProperty(final Properties props,
			final String keyUpper, final boolean dft)
	{
		// Any value other than a case-insensitive "true" reads as false; only a missing key yields
		// dft.
		final String sval = props.getProperty(keyUpper);
		if (sval == null)
		{
			return dft;
		}
		if (sval != null && sval.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}

	public final static boolean getBooleanPropertyOr(
			final Properties props, final String key1, final String key2,
			final boolean dft)
	{
		// Same rules as getBooleanProperty, applied to the first of the two keys that is present.
		final String sval = getPropertyOr(props, key1, key2);
		if (sval == null)
		{
			return dft;
		}
		if (sval != null && sval.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}

	
}
