package com.valsalia.sql;

import com.valsalia.concurrent.SessionOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * A TableDriver for REPEATABLE_READ and SERIALIZABLE. Written from AbstractConnection.
 */
public class TableDriverLarge extends TableDriver {
	protected TableDriverLarge(SessionState owner, String name, QualifiedName valueSource, int access, SessionOptions options) {
		super(owner, name, valueSource, access, options);
	}

	/** Every row read is kept, so it reads the same again within the transaction. */
	@Override
	protected int getCacheLimit() {
		return Integer.MAX_VALUE;
	}
}
