package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;

/**
 * A resource that is opened under a name and shared until it is closed; AbstractInitializer (and
 * through it AbstractRowCursor) builds on it. Written from those callers: the name it reports, and
 * the open check that work on it starts with.
 */
public abstract class SharedResource {
	private final String name;
	private volatile boolean closed;

	protected SharedResource(String name, String path, int kind, int timeout, int options) throws SQLException {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() throws SQLException {
		closed = true;
	}

	/** Fails once the resource is closed. */
	protected void checkOpen() throws SQLException {
		if (closed)
			throw ConversionErrors.createException(getName() + " has been closed.", 393216);
	}
}
