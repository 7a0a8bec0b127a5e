package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * An open table file: its name, path and access mode, the two ids it was opened with, and whether
 * it is closed.
 */
public abstract class BaseFile {
	protected final String name;
	protected final String path;
	protected int accessMode;
	protected int queryId;
	protected int resultId;
	protected volatile boolean closed = false;
	/** Rows are read only when first asked for; the optimize strategy may turn it off. */
	protected boolean lazyLoad = true;
	protected int optimizeStrategy;

	protected BaseFile(String name, String fullPath, int accessMode, int queryId, int resultId) throws SQLException {
		this.name = name;
		this.path = fullPath;
		this.accessMode = accessMode;
		this.queryId = queryId;
		this.resultId = resultId;
	}

	public String getName() {
		return name;
	}

	public boolean isClosed() {
		return closed;
	}

	public void checkOpen() throws SQLException {
		if (closed) {
			throw ErrorFactory.create("Maybe you are trying to access a closed table " + name, 393216);
		}
	}

	/** How many statements have this file open. */
	public abstract int getOpenCount();

	protected boolean isIdle() {
		return getOpenCount() == 0;
	}

	/** An open file that no statement uses may be released. */
	public boolean isReleasable() {
		return !closed && isIdle();
	}

	/** This base holds nothing to release; subclasses release what they hold. */
	public void releaseResources() throws SQLException {
	}

	protected void setMaxRows(int optimizeStrategy) throws SQLException {
		this.optimizeStrategy = optimizeStrategy;
	}
}
