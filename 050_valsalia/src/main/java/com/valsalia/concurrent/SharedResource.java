package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A resource that a ResourcePool shares between users under its handle.
 */
public abstract class SharedResource {
	protected final String handle;
	private final String name;
	protected int accessMode;
	protected int timeout;
	protected int lockWait;
	/** Whether the pool keeps the resource open after its last user releases it. */
	protected boolean cacheable = true;
	int users;
	volatile boolean closed;

	protected SharedResource(String handle, String name, int accessMode, int timeout, int lockWait) {
		this.handle = handle;
		this.name = name;
		this.accessMode = accessMode;
		this.timeout = timeout;
		this.lockWait = lockWait;
	}

	protected abstract String getResourceKind();

	protected abstract ResourcePool getPool();

	public abstract void closeResource() throws SQLException;

	/** Takes the resource's lock of the given type; whether it was taken. */
	public abstract boolean lock(int lockType) throws SQLException;

	protected String getDisplayName() {
		return name;
	}

	protected void checkOpen() throws SQLException {
		if (closed) {
			throw SQLState.SQLException(getResourceKind() + " " + name + " has been closed.", 393216);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/** Whether no user holds the resource. */
	public boolean isIdle() {
		return users == 0;
	}

	/** Whether the resource was opened with the given access mode. */
	public boolean isLockMode(int mode) {
		return accessMode == mode;
	}

	/** Hands the access taken by the pool's obtain back. */
	public void releaseAccess(int mode, int lockWait) throws SQLException {
		getPool().release(this);
	}
}
