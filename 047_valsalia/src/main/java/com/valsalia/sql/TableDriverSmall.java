package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * A TableDriver for READ_COMMITTED. Written from AbstractConnection.
 */
public class TableDriverSmall extends TableDriver {
	protected TableDriverSmall(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		super(owner, name, valueSource, access, options);
	}

	/** A row is read again each time (another's committed change is seen), so none is kept. */
	@Override
	protected int getCacheLimit() {
		return 0;
	}
}
