package com.valsalia.sql.server;

import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;

/**
 * The service of a database on this machine (a URL without host): its connections are opened in
 * this process, so it needs no server to register with.
 */
public class LocalServerService extends ConnectionPool {
	public LocalServerService(int type, int maxPool, int maxTotal, ConnectionProperties dbConfig, EventTarget adaptor, String name,
			boolean resynchronizable, boolean strict, String baseUrl) {
		super(type, maxPool, maxTotal, dbConfig, adaptor, name, resynchronizable, strict, baseUrl);
	}
}
