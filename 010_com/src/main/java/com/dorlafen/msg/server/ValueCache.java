package com.dorlafen.msg.server;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Profile;
import com.dorlafen.msg.Server;

import java.sql.SQLException;

public abstract class ValueCache implements MessageListener, ServiceListener {
	protected Object getValue(String url) {
		return cache.get(url);
	}

	private EncodingMap cache = new EncodingMap(111);

	protected ValueCache(ServiceHost server, boolean loadInitData) {
		this.server = server;
		if (server != null) {
			Object[] profiles = server.getServices();
			for (int i = 0; i < profiles.length; i++) {
				updateValue((Server) profiles[i], loadInitData);
			}
		}
	}

	private ServiceHost server;

	@Override
	public void dispatch(int key, Event msg) throws SQLException {
		try {
			String url = msg.getServer().getUrl();
			Object cache = this.cache.get(url);
			if (cache != null) {
				storeValue(cache, server.getFactory().formatLogEntry(key, msg));
			}
		} catch (NullPointerException e) {
		}
	}

	private void updateValue(Profile service, boolean isCreating) {
		if (service != null) {
			if (service.isLogMessage()) {

				try {
					Object value = null;
					if (isCreating) {
						value = loadValue(service);
						if (value != null) {
							cache.put(service.getUrl(), value);
						}
					} else {
						cache.remove(service.getUrl());
					}
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}
	}

	@Override
	public void serverChanged(int type, Profile service) {
		if (type == 1) {
			updateValue(service, true);
		} else if (type == 2) {
			Object value = getValue(service.getUrl());
			if (value != null) {
				try {
					notifyChange(value);
				} catch (SQLException e) {
					System.err.println(e);
				}
			}

			cache.delete(service.getUrl());
		}
	}

	public void refresh() {
		Object[] values = cache.toArray();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				try {
					notifyChange(values[i]);
				} catch (SQLException e) {
					System.err.println(e);
				}
			}
		}
	}

	protected abstract Object loadValue(Profile service) throws SQLException;

	protected abstract void storeValue(Object value, String key)
			throws SQLException;

	protected abstract void notifyChange(Object value) throws SQLException;
}
