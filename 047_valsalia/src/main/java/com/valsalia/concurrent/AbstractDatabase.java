package com.valsalia.concurrent;

import com.valsalia.global.ConversionErrors;

import java.sql.SQLException;

/**
 * A database file opened through its driver's global cache (getGlobalCache) under a key: its
 * location, the lock type (token) it was opened with, and the count of tables and lookups that
 * hold it (acquire, release). It stays in the cache for the next connection until the driver
 * clears the cache. Written from SharedAccessDatabase, AccessTable and AccessDatabaseMetaData.
 */
public abstract class AbstractDatabase {
	/** 1 open, 4 while closing (SharedAccessDatabase.closeResources). */
	protected int state = 1;
	/** The database file; null once closed. */
	protected AbstractFile location;
	private final String databaseName;
	private final int lockType;
	private int users;

	protected AbstractDatabase(String key, AbstractFile location, int mode, int lockType, ConnectionInfo properties,
			int sessionId) throws SQLException {
		this.location = location;
		this.databaseName = location == null ? key : location.getPath();
		this.lockType = lockType;
	}

	protected abstract String getTypeName();

	protected abstract ObjectCache getGlobalCache();

	protected abstract void openStorage(int mode, ConnectionInfo properties) throws SQLException;

	public abstract void setAccessMode(int mode) throws SQLException;

	public abstract void close() throws SQLException;

	/** Opens the file's storage; the opener holds the database until it releases it. */
	protected void open(int mode, ConnectionInfo properties) throws SQLException {
		openStorage(mode, properties);
		acquire(mode);
	}

	/**
	 * The lock type the database was opened with (AccessDatabaseMetaData.parseLockType): 1 the
	 * Access lock file, 2 the database lock only, 8192 across JVMs, 4096 the default.
	 */
	public int getMode() {
		return lockType;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public AbstractFile getDatabaseFile() {
		return location;
	}

	public synchronized void acquire(int mode) {
		users++;
	}

	public synchronized void release(int mode, int sessionId) throws SQLException {
		if (users > 0)
			users--;
	}

	protected void ensureOpen() throws SQLException {
		if (location == null || state == 4)
			throw ConversionErrors.create("Failed to access " + getTypeName() + " " + databaseName
					+ " for it has been closed.", 393216);
	}
}
