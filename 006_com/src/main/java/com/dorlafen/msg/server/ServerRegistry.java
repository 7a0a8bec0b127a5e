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
}
