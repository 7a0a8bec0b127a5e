/*
 * Read access to service configurations by position, name or key, plus the registry's properties.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.ServiceConfig;

import java.util.Properties;

public interface ServerRegistry {
	public int size();
	public ServiceConfig getHandlerAt(int n);
	public ServiceConfig getHandlerByName(String name);
	public ServiceConfig getHandlerByKey(String key);
	public Properties getProperties();
}
