package com.valsalia.global;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Parsed connection settings. When properties is null every field keeps its initial value, and url
 * stays null unless serverAddress is given.
 */
public class ConnectionConfig
{	
	/** index to the SQLState#Driver_Infos table. */
	public int driverIndex;
	
	/** connection properties. */
	public Properties properties;
	
	/** server address. */
	public String rawServerAddress = null;
	public String serverAddress = null;
	public String url = null;
	
	/** remote connection related fields. **/
	public boolean remoteMode = false;
	
	/** server location. */
	public String host = null;
	public int port = 0;
	public String databaseName = null;
	
	/** server mode. */
	public int serverType = 0;
	
	/** server user name and password. */
	public String user = null;
	public String password = null;
	
	/** server table lock timeout value. */
	public int lockTimeout = 1000;
	
	/** default character set name. */
	public String charSet = null;
	
	/** reserved property. */
	public boolean reserved = false;

	/** in milliseconds. */
	public int maxIdleTime = 900000; // 15 minutes by default.
	
	/**
	 * Throws NumberFormatException, not SQLException, when port, lockTimeout or maxIdleTime is not
	 * an integer.
	 */
	public ConnectionConfig(int driverIndex, String serverAddress, Properties properties, String databaseName) throws SQLException
	{
		this.driverIndex = driverIndex;
		this.properties = properties;
		
		this.serverAddress = serverAddress;
		this.rawServerAddress = serverAddress;
		this.databaseName = databaseName;
		
		if ( properties != null )
		{
			host = properties.getProperty("host");
			// An empty host counts as absent, so it neither enables remote mode nor causes port to
			// be read.
			if ( host != null && host.length() == 0 )
				host = null;

			if ( host != null )
			{
				String portStr = properties.getProperty("port");
				if ( portStr != null )
					port = Integer.parseInt(portStr);
				// A missing, zero or negative port falls back to 8029, and only when a host is
				// given.
				if ( port <= 0 )
					port = 8029;
			}

			user = properties.getProperty("user");
			password = properties.getProperty("password");
			charSet = getStringProperty(properties, "charSet", null);
			
			String timeout = properties.getProperty("lockTimeout");
			if ( timeout != null )
			{
				lockTimeout = Integer.parseInt(timeout);
				// Only zero is replaced; a negative lockTimeout is kept as given.
				if (lockTimeout == 0) lockTimeout = 1000;
			}

			String maxIdleTimeStr = properties.getProperty("maxIdleTime");
			if ( maxIdleTimeStr != null )
			{
				// The property is in minutes, clamped to 1..1440 with zero or negative becoming
				// 15, then stored in milliseconds: "30" gives 1800000. Without the property the
				// field keeps 900000.
				maxIdleTime = Integer.parseInt(maxIdleTimeStr);
				if (maxIdleTime <= 0) maxIdleTime = 15;  // 15 minutes by default.
				else if (maxIdleTime > 24 * 60) maxIdleTime = 24 * 60;
				maxIdleTime *= 60000; // convert unit to milli second.
			}
			serverType = SQLState.getServerType(properties.getProperty("serverType"));
			
			// a given host switches to a remote connection
			if ( this.serverType != 5 && host != null )
			{
				this.remoteMode = true;
				
				// The promoted serverType is written back into the caller's Properties object, so
				// later readers of properties see it.
				if ( serverType == 0 )
				{
					serverType = 1;
					properties.setProperty("serverType", SQLState.Server_Type_Names[serverType]);
				}
			}
			
			if (serverAddress != null)
			{
				// databaseName must be non-null whenever serverAddress is. At most one trailing
				// slash or backslash is dropped: "c:/data/" becomes "C:/DATA".
				url = databaseName.toUpperCase();
				if (url.length() > 0 && (url.charAt(url.length() - 1) == '/' || url.charAt(url.length() - 1) == '\\'))
					url = url.substring(0, url.length() - 1);
			
				if (this.host == null)
				{
					url = SQLState.Driver_Infos[driverIndex][0] + "/" + url;
				}
				else
				{
					url = "//" + host + ":" + port + "/" + SQLState.Driver_Infos[driverIndex][0] + 
						SQLState.Server_Type_Names[serverType] + "/" + url;
				}
			}
		}
	}
	
	/** get a string property.
	 * 
	 * @param properties properties passed by end user.
	 * @param name property name.
	 * @param defaultValue default property value.
	 * @return property value.
	 */
	public static final String getStringProperty(Properties properties, String name, String defaultValue)
	{
		String value = properties.getProperty(name);
		if (value == null)
		{
			return defaultValue;
		}
		else
		{
			if ("null".equals(value) || (value.length() == 0)) value = null;
		}
		return value;
	}
	
	/** get a boolean property.
	 * 
	 * @param properties properties passed by end user.
	 * @param name property name.
	 * @param defaultValue default property value.
	 * @return property value.
	 */
	public static final boolean getBooleanProperty(Properties properties, String name, boolean defaultValue)
	{
		String value = properties.getProperty(name);
		if (value == null)
		{
			return defaultValue;
		}
		return ((value != null) && (value.equalsIgnoreCase("TRUE")));
	}

}
