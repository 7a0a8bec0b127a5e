package com.valsalia.msg.channel;

import com.valsalia.collect.ObjectList;
import com.valsalia.msg.ServerInfo;

import java.sql.SQLException;

/**
 * Base server list
 *
 */

public abstract class ServiceList implements ServerInfoSource {

	/** Returns the number of servers */
	public synchronized int getServerCount() {
		return services.size();
	}

	/** Returns all servers */
	public synchronized Object[] toArray() {
		return services.toArray();
	}

	/** Returns the server at an index */
	public synchronized ServerInfo getServer(int index) {
		return (ServerInfo)services.get(index);
	}

	/** Removes the server at an index */
	public synchronized ServerInfo removeAt(int index) {
		return (ServerInfo)services.remove(index);
	}

	/** Finds a server by name */
	public synchronized ServerInfo findServer(String name) {
		int index = services.findIndex(name);
		return index < 0 ? null : (ServerInfo)services.get(index);
	}

	/** Adds a server */
	protected synchronized void registerService(ServerInfo si, boolean notify) throws SQLException {
		services.insert(si, null);
		if (notify) onServicesChanged();
	}

	/** Called after a server was added with notification */
	protected void onServicesChanged() {
	}

	private ObjectList services = new ObjectList();

}
