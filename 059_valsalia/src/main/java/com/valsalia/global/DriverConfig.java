package com.valsalia.global;

import java.util.Properties;

/**
 * The settings a driver opens its database with: which driver (its index), the database name
 * and where the database lies, read from the connection URL and properties.
 */
public class DriverConfig extends ConnectionConfig
{
	public int driverIndex;
	public String databaseName;
	public String location;
	/** The charset of the files' text (property charSet); null for the platform's. */
	public String charset;
	/** How many users may hold an open table at once. */
	public int scheduleMode=Integer.MAX_VALUE;

	public DriverConfig(int driverIndex,String databaseName,Properties info,String location)
	{
		this.driverIndex=driverIndex;
		this.databaseName=databaseName;
		this.location=location;
		if(info!=null) charset=getString(info,"charSet",null);
	}

	/** The property, or def when it is not set; an empty value or "null" counts as no value. */
	public static String getString(Properties info,String key,String def)
	{
		String s=info.getProperty(key);
		if(s==null) return def;
		if(s.length()==0||"null".equals(s)) return null;
		return s;
	}

	/** The property as true or false, or def when it is not set. */
	public static boolean getBoolean(Properties info,String key,boolean def)
	{
		String s=info.getProperty(key);
		if(s==null||s.length()==0) return def;
		return Boolean.valueOf(s.trim()).booleanValue();
	}
}
