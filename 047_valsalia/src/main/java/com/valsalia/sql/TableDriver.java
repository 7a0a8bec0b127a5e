package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * The data source of a table's records a session reads (AbstractConnection.createRecordSource), as
 * made for NONE and READ_UNCOMMITTED: it keeps the rows read up to the session's cache limit.
 * Written from AbstractConnection.
 */
public class TableDriver extends BufferedTable {
	protected TableDriver(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		super(owner, name, valueSource, access, options);
	}
}
