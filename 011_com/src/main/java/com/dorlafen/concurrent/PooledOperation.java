/*
 * Base for a cached file that keeps idle resources for reuse. Subclasses decide how resources are
 * prepared, acquired and released. The constructor raises delayedCloseMillis to at least 30000
 * before passing it up, and doInitialize calls prepareResources. recycle returns resources to
 * idlePool or releases them once the pool is full, and drainPool releases everything in the pool.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

public abstract class PooledOperation extends CachedFile {
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_7 = 7;
	public static final int TYPE_8 = 8;
	public static final int TYPE_9 = 9;
	public static final int TYPE_10 = 10;
	protected FtpUrl descriptor;
	protected StoreConfig config;
	protected Object resource;
	protected final com.dorlafen.global.ObjectArrayList idlePool = new com.dorlafen.global.ObjectArrayList();

	protected PooledOperation(String name, StorageSource source, int accessMode,
			int accessFlags, StoreConfig config) throws SQLException {
		// 10000 becomes 30000, while 45000 is kept.
		super(name, source, accessMode, accessFlags,
				config,
				config.delayedCloseMillis < 30000 ? 
						30000
						: config.delayedCloseMillis);

		// descriptor and config are set before initialize runs.
		this.descriptor = source.descriptor;
		this.config = config;
		initialize(accessMode, config);
	}

	/**
	 * The limit argument is ignored; only the idle connections are dropped.
	 */
	public synchronized void setLimit(int limit) throws SQLException {
		drainPool();
	}

	/**
	 * Ignores null. The size test runs outside the lock: a pool holding 5 still accepts one more,
	 * and at 6 or above the resource is released instead.
	 */
	protected void recycle(Object resource) {
		if (resource != null) {
			if (this.idlePool.size() > 5) {
				releaseItem(resource);
			} else
				synchronized (this.idlePool) {
					this.idlePool.add(resource);
				}
		}
	}

	public void closeAndDrain() throws SQLException {
		try {
			// State is 4 while draining and 1 afterwards, even when the drain throws.
			this.state = 4;

			drainPool();
		} finally {
			this.state = 1;
		}
	}

	protected void drainPool() {
		// The empty check skips locking. Removing from the end keeps the lower indexes valid while
		// the loop shrinks the list.
		if (this.idlePool.size() > 0)
			synchronized (this.idlePool) {
				for (int idx = this.idlePool.size() - 1; idx >= 0; idx--)
					releaseItem(this.idlePool.removeAt(idx));
			}
	}

	protected abstract void releaseItem(Object resource);

	protected void doInitialize(int accessMode, StoreConfig settings)
			throws SQLException {
		prepareResources();
	}

	protected abstract void prepareResources() throws SQLException;

	public Object acquire(int type, FtpUrl key) throws SQLException {
		// Both public acquire forms pass a null cause and flags of 0. Only acquireWith supplies a
		// context.
		return acquireInternal(type, key, null, null, 0);
	}

	public Object acquireWith(int type, FtpUrl key, Object ctx)
			throws SQLException {
		return acquireInternal(type, key, ctx, null, 0);
	}

	protected abstract Object acquireInternal(int type,
			FtpUrl key, Object context, Exception cause, int flags)
			throws SQLException;
}
