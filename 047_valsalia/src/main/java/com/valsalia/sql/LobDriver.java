package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * The data source of a table's long values a session reads (AbstractConnection.createDataSource) at an isolation level that keeps no rows of its own (none, read uncommitted). Written from AbstractConnection.
 */
public class LobDriver extends BufferedTable {
	protected LobDriver(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		super(owner, name, valueSource, access, options);
	}
}
