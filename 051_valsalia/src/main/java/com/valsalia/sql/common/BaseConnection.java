package com.valsalia.sql.common;

import com.valsalia.global.OpenOptions;

/**
 * Base of the connections: holds the open options and the callback told of transaction events.
 */
public abstract class BaseConnection {
	protected final OpenOptions options;
	protected final TransactionCallback callback;

	protected BaseConnection(OpenOptions options, TransactionCallback callback) {
		this.options = options;
		this.callback = callback;
	}
}
