package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * The data source of a table's long values a session reads (AbstractConnection.createDataSource), as
 * made for NONE and READ_UNCOMMITTED: it keeps the rows read up to the session's cache limit.
 * Written from AbstractConnection.
 */
public class LobDriver extends BufferedTable {
	protected LobDriver(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		super(owner, name, valueSource, access, options);
	}
}
