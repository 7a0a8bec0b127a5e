/*
 * Keeps an ordered list of services, indexed from 0 to getServerId() minus 1. Every access is
 * synchronized on the instance, so subclasses that lock this share the same monitor.
 */
package com.valsalia.msg.server;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.msg.Service;

import java.sql.SQLException;

public abstract class ServiceContainer implements ServerInfo {
	private ObjectArrayList services = new ObjectArrayList();

	public synchronized int getServerId() {
		return services.size();
	}

	public synchronized Object[] getServices() {
		return services.toArray();
	}

	public synchronized Service getSession(int id) {
		return (Service) services.getElement(id);
	}

	public synchronized Service removeService(int id) {
		return (Service) services.removeAt(id);
	}

	/**
	 * onServicesChanged runs only when isServiceChanged is true, and it still runs under the lock.
	 */
	protected synchronized void addService(Service service,
			boolean isServiceChanged) throws SQLException {
		services.addUnique(service, null);
		if (isServiceChanged) {
			onServicesChanged();
		}
	}

	/**
	 * Empty hook; ServerManager calls it after adding or updating services.
	 */
	protected void onServicesChanged() {

	}

	public synchronized Service findByName(String name) {
		int id = services.indexOf(name);
		Service se = null;
		if (id >= 0)
			se = (Service) services.getElement(id);
		return se;
	}
}
