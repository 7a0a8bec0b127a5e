package com.valsalia.msg.server;

import com.valsalia.msg.Service;

/**
 * The SQL settings a message server is given by the program that runs it (ServerManager.setSqlConfig),
 * closed with the server; told of the services' changes, it keeps a node per service that the
 * server's control functions add (by alias), find by name, rename and remove.
 */
public interface SqlConfig extends ConfigChangeHandle {
	void close();

	void addService(Service service);

	Object lookup(String serviceName);

	void rename(Object node, String newName);

	void remove(Object node);
}
