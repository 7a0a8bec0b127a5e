package com.valsalia.concurrent;

import java.util.Properties;

/**
 * The settings a connection was opened with, handed down to the database, its tables and the
 * connections it opens for itself: URL, user and password, database, properties, the charset of
 * names and text, catalog and schema, and how long to wait for locks. They are the session options
 * its tables and definition writer take (ObjectResolver and AccessDatabase2 hand them on as such).
 */
public class ConnectionInfo extends SessionOptions {
	public String url;
	public String user;
	public String password;
	public String databaseName;
	public Properties properties;
	public String encoding;
	public String catalog;
	public String schema;
	public int timeoutMillis;

	public ConnectionInfo(String url, String user, String databaseName, Properties properties) {
		this.url = url;
		this.user = user;
		this.databaseName = databaseName;
		this.properties = properties;
	}
}
