package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * The data source of a table's records a session reads (AbstractConnection.createRecordSource) at an isolation level that keeps no rows of its own (none, read uncommitted). Written from AbstractConnection.
 */
public class TableDriver extends BufferedTable {
	protected TableDriver(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		super(owner, name, valueSource, access, options);
	}
}
