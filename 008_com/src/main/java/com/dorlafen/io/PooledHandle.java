/*
 * Base for open files that keep a few spare items for reuse. `release` appends a returned item to
 * the list, or destroys it once the list holds more than five, and `close` destroys every pooled
 * item. Construction records the file's path and the settings and then calls `initialize`, and
 * `doInit` delegates to the subclass's `reset`. Both `open` overloads forward to `openInternal`
 * with no reason and zero retries.
 */
package com.dorlafen.io;

import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

public abstract class PooledHandle extends BaseOpenFile {
	protected Uri connection;
	protected final ObjectArrayList pool = new ObjectArrayList();
	protected Object pendingResult;

	protected ConnectionSettings settings;

	protected PooledHandle(String key, CachedFile file, int flags, int engine, ConnectionSettings cfg) throws SQLException {
		// Enforces a delayed close of at least 30000 ms: a setting of 10000 becomes 30000, while
		// 45000 stays 45000.
		super(key, file, flags, engine, cfg, cfg.delayedCloseMillis < 30000 ? 30000 : cfg.delayedCloseMillis);
		connection = file.path;
		settings = cfg;
		initialize(flags, cfg);
	}

	@Override
	public synchronized void setTimeout(int timeout) throws SQLException {
		// Only checks that the file is open; the timeout value is ignored.
		checkOpen();
	}

	protected void release(Object item) {
		if (item != null) {
			// At a size of 5 the item is still appended, giving 6; the next item at size 6 is
			// destroyed, so the list tops out at six.
			if (pool.size() > 5) { //destroy item
				destroy(item);
			} else {
				synchronized (pool) {
					pool.append(item);
				}
			}
		}
	}

	@Override
	public void close() throws SQLException {
		try {
			state = 4;
			drainPool();
		} finally {
			state = 1;
		}
	}

	protected void drainPool() {
		if (pool.size() > 0) {
			synchronized (pool) {
				// Walking from the end keeps the indexes of the items not yet removed unchanged.
				for (int i = pool.size() - 1; i >= 0; i--) {
					destroy(pool.removeAndGet(i));
				}
			}
		}

	}

	protected abstract void destroy(Object item);

	@Override
	protected void doInit(int flags, ConnectionSettings cfg) throws SQLException {
		reset();
	}

	protected abstract void reset() throws SQLException;

	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;
	public static final int MODE_7 = 7;
	public static final int MODE_8 = 8;
	public static final int MODE_9 = 9;
	public static final int MODE_10 = 10;

	public Object open(final int openMode, final Uri relativeName) throws SQLException {
		return openInternal(openMode, relativeName, null, null, 0);
	}

	public Object open(final int openMode, final Uri relativeName, final Object resource) throws
					SQLException {
		return openInternal(openMode, relativeName, resource, null, 0);
	}

	protected abstract Object openInternal(int openMode, Uri relativeName, Object resource, Exception
	reason, int retries) throws SQLException;
}
