package com.valsalia.global;

/**
 * The settings one connection or pool is opened with.
 */
public class ConnectionConfig
{
	public String protocol;
	public String database;
	public String host;
	public int port;
	public boolean monitorIdle;
	public String description;
	public String url;
	public int mode;
	public long idleTimeout;
}
