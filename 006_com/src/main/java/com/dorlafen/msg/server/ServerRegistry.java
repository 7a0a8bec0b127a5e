package com.dorlafen.msg.server;



import java.util.Properties;

public interface ServerRegistry {
	/**
	 * Entries can be reached by index, by name or by host.
	 */
	public int getCount();

	public com.dorlafen.msg.ServiceEntry getEntry(int idx);

	public com.dorlafen.msg.ServiceEntry findEntry(String name);

	public com.dorlafen.msg.ServiceEntry lookupEntry(String host);

	public Properties getProperties();

	/**
	 * The service whose URL is the given one, or null.
	 */
	public com.dorlafen.msg.Service findService(String url);

	/**
	 * The service of the driver type over the database, or null.
	 */
	public com.dorlafen.msg.Service findServiceByType(int type, String database);
}
