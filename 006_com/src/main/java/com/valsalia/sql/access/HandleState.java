package com.valsalia.sql.access;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The databases Access tables are opened on: AccessTable registers its database as it opens, and
 * a database no longer used is let go with its last table.
 */
class HandleState {
	private static final Map databases = new WeakHashMap();

	private HandleState() {
	}

	static synchronized void register(SharedAccessFile database) {
		databases.put(database, Boolean.TRUE);
	}
}
