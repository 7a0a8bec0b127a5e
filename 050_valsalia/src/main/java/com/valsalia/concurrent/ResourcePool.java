package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared resources by key: obtain hands out the one already open under the key, or has the
 * factory make it; a resource that is not cacheable is closed when its last user releases it.
 */
public class ResourcePool {
	private final ResourceFactory factory;
	private final Map<String, SharedResource> entries = new HashMap<String, SharedResource>();

	public ResourcePool(ResourceFactory factory) {
		this.factory = factory;
	}

	public synchronized Object obtain(String key, int bType, Object param, int atm,
	        ExecutionContext ctx) throws SQLException {
		SharedResource resource = entries.get(key);
		if (resource == null) {
			resource = (SharedResource) factory.create(key, bType, param, atm, ctx, null);
			entries.put(key, resource);
		}
		resource.users++;
		return resource;
	}

	protected synchronized void release(SharedResource resource) throws SQLException {
		if (resource.users > 0) {
			resource.users--;
		}
		if (resource.users == 0 && !resource.cacheable) {
			entries.remove(resource.handle);
			resource.closed = true;
			resource.closeResource();
		}
	}

	/** Closes every resource and empties the pool. */
	public synchronized void clear() {
		for (Iterator<SharedResource> it = entries.values().iterator(); it.hasNext();) {
			SharedResource resource = it.next();
			it.remove();
			resource.closed = true;
			try {
				resource.closeResource();
			} catch (SQLException ex) {
				java.sql.DriverManager.println(ex.getMessage());
			}
		}
	}
}
