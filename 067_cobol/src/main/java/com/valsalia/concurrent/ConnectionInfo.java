package com.valsalia.concurrent;

import java.util.Properties;

/**
 * The settings of one connection: the folder its URL names and the properties the user gave.
 */
public class ConnectionInfo {
	/** The folder part of the URL; null for the working directory. */
	public String path;
	/** The folder that holds the tables, set when the connection opens. */
	public StorageFile rootDirectory;
	/** The charset of the data files; null for the default. */
	public String charSet;
	/** Text fields are padded with blanks rather than cut at their end. */
	public boolean spacePadded;
	/** 1 opens files for reading and writing, 0 for reading only. */
	public int accessMode = 1;
	/** How records are locked: 4096 locks byte ranges of the data file. */
	public int lockType = 4096;
	/** How many tables the shared cache keeps open. */
	public int cacheSetting = 16;
	/** Names in index expressions are case sensitive. */
	public boolean caseSensitive;
	/** How expressions are evaluated (0: SQL rules). */
	public int evalMode;
	/** Milliseconds to wait for a lock or a table another thread opens. */
	public int timeout = 1000;
	/** The properties the connection was opened with. */
	public final Properties properties;

	public ConnectionInfo(String path, Properties properties) {
		this.path = path;
		this.properties = properties;
		charSet = properties.getProperty("charSet");
		if (getBoolean(properties, "readOnly", false))
			accessMode = 0;
		caseSensitive = getBoolean(properties, "caseSensitive", false);
		String lockTimeout = properties.getProperty("lockTimeout");
		if (lockTimeout != null)
			timeout = Integer.parseInt(lockTimeout.trim());
	}

	/** The property as a boolean: "true", "yes" or "1" without regard to case. */
	public static boolean getBoolean(Properties p, String name, boolean defaultValue) {
		String value = p == null ? null : p.getProperty(name);
		if (value == null)
			return defaultValue;
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}
}
