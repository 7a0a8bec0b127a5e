package com.dorlafen.msg.server;

import com.dorlafen.msg.RegistryEntry;

import java.util.Properties;

public interface ServerRegistry {
	/**
	 * Entries can be reached by index, by name or by host.
	 */
	public int getCount();

	public RegistryEntry getEntry(int idx);

	public RegistryEntry findEntry(String name);

	public RegistryEntry lookupEntry(String host);

	public Properties getProperties();
}
