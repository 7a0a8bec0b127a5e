/*
 * Keeps a per-URL cache of objects that subclasses build for services whose definition reports
 * logging enabled, and passes transaction descriptions to those objects. The constructor seeds the
 * cache from the host's current services. handleChange adds an entry (type 1) or releases and
 * drops one (type 2). doTransaction finds the entry for an endpoint's channel URL and gives it a
 * description from the host's service factory. releaseAll releases every cached value but leaves
 * the map populated.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.msg.Endpoint;
import com.dorlafen.msg.ServiceDefinition;
import com.dorlafen.msg.ServiceInstance;
import com.dorlafen.msg.TransactionListener;

import java.sql.SQLException;

public abstract class CacheHandler implements TransactionListener,
		ConfigChangeHandler {

    private ObjectHashMap cache = new ObjectHashMap(111);

	private ServiceHost context;

	protected Object lookup(String url) {
		return cache.get(url);
	}

	/**
	 * With load false, definitions are registered by URL through add and loadObject is not called.
	 */
	protected CacheHandler(ServiceHost context, boolean load) {
		this.context = context;
		if (context != null) {
			Object[] os = context.getServices();
			for (int i = 0; i < os.length; i++) {
                updateEntry((ServiceInstance) os[i], load);
			}
		}
	}

	@Override
	public void doTransaction(int type, Endpoint endpoint) throws SQLException {
		Object entry;
		try {
			String url = endpoint.getChannel().getUrl();
			entry = cache.get(url);
		} catch (NullPointerException e) {
			return;
		}
		if (entry != null && context != null && context.getServiceFactory() != null)
			applyResult(entry, context.getServiceFactory().describeTransaction(
					type, endpoint));
	}

    private void updateEntry(ServiceDefinition definition, boolean load) {
        // Null definitions and definitions without logging are skipped, so they never get a cache
        // key.
        if (definition != null && definition.isLogMessage()) {
			try {
				if (load) {
                    Object entry = loadObject(definition);
					if (entry != null)
                        cache.put(definition.getUrl(), entry);
				} else {
                    cache.add(definition.getUrl());
				}
			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}

	@Override
	public void handleChange(int type, ServiceDefinition definition) {
		if (type == 1)
            updateEntry(definition, true);
		else if (type == 2) {
            Object entry = lookup(definition.getUrl());
			if (entry != null)
				try {
					releaseObject(entry);
				} catch (SQLException e) {
					System.err.println(e);
				}
            // Removal runs even when releaseObject threw, so a failed release still drops the
            // entry; change types other than 1 and 2 are ignored.
            cache.remove(definition.getUrl());
		}
	}

	public void releaseAll() {
		Object[] os = cache.values();
		for (int i = 0; i < os.length; i++)
			if (os[i] != null)
				try {
					releaseObject(os[i]);
				} catch (SQLException e) {
					System.err.println(e);
				}
	}

    protected abstract Object loadObject(ServiceDefinition definition) throws SQLException;

	protected abstract void applyResult(Object entry, String result)
			throws SQLException;

	protected abstract void releaseObject(Object entry) throws SQLException;
}
