/*
 * Ties a named, path-keyed resource to a ShareLock whose permits track its users. Users take
 * permits through setCacheSize or acquireTimed, which first refuse a closed lock, and give them
 * back through setRange. When the lock turns idle, the object asks closeAfter to leave its
 * manager, which this class does at once and subclasses may defer. The manager comes from
 * getManager and is addressed by path.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * 与某种资源对应的对象的类。一般具有可加锁特性，为公共资源。
 * 
 */

public abstract class LockableObject implements LockableStore {
	/**
	 * 对象的名称，用于出错消息。
	 */

	private String name = null;

	/**
	 * 对象的路径，为在管理器中登记此对象的键。
	 */

	protected String path = null;

	/**
	 * 控制对象共享与关闭状态的锁。
	 */

	protected ShareLock semaphore = null;

	/**
	 * 此对象创建时从锁中获取的许可数。
	 */

	protected int acquireCount;

	/**
	 * 取得此对象对应的缓存管理器。
	 */

	protected abstract ObjectCache getManager();

	// ---- Public methods
	/**
	 * 取得对象的名称。
	 */

	public String getName() {
		return name;
	}

	/**
	 * 把对象的路径追加到给定的字符串缓冲区。
	 */

	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(path);
	}

	/**
	 * 取得该对象的类别名称。在出错消息中使用。
	 */

	protected String getKindName() {
		return "object";
	}

	/**
	 * 新建一个类的对象。
	 * 
	 * @param path
	 *            对象的路径。
	 * @param name
	 *            对象的名称。
	 * @param acquireCount
	 *            创建时从锁中获取的许可数。
	 * @param permits
	 *            锁的许可数。
	 */

	public LockableObject(String path, String name, int acquireCount, int permits) throws SQLException {
		this.path = path;
		this.name = name;
		this.acquireCount = acquireCount;

		// The lock must exist before setCacheSize, whose checkOpen reads it; the creator's own
		// permits are taken here, so an interrupted acquire fails the constructor.
		semaphore = new ShareLock(permits);
		setCacheSize(acquireCount);
	}

	protected void finalize() throws SQLException {
		acquire();
	}

	/**
	 * 判断此对象是否已被关闭。如果是这样，则抛出异常。
	 */

	public void checkOpen() throws SQLException {
		if (semaphore.isClosed())
			throw SQLState.SQLException("Failed to access " + getKindName() + " " + name + " for it has been closed.",
					393216);
	}

	/**
	 * 从锁中获取指定数量的许可。
	 * 
	 * @param n
	 *            许可数
	 */

	public void setCacheSize(int n) throws SQLException {
		checkOpen();
		try {
			semaphore.acquire(n);
		} catch (InterruptedException ex) {
			// The interrupt message is extended with the kind and name, for example "... to
			// acquire object x".
			throw SQLState.SQLException(ex.getMessage() + " to acquire " + getKindName() + " " + name, 721152);
		}
	}

	/**
	 * 向锁释放指定数量的许可；若锁随之空闲，则按tearDownTime安排关闭。
	 * 
	 * @param count
	 *            释放的许可数。
	 * @param tearDownTime
	 *            传给closeAfter的延时。
	 */

	public synchronized void setRange(int count, int tearDownTime) throws SQLException {
		// A null semaphore makes this a no-op. Releasing count permits may leave the lock idle,
		// and only then is closeAfter called with tearDownTime.
		if (semaphore != null) {
			semaphore.release(count);
			if (semaphore.isIdle())
				closeAfter(tearDownTime);
		}
	}

	/**
	 * The base behaviour ignores the delay and leaves the manager at once.
	 */
	protected void closeAfter(int tearDownTime) throws SQLException {
		removeFromManager();
	}

	/**
	 * 在管理器中按路径替换此对象的登记。
	 */

	protected void removeFromManager() throws SQLException {
		getManager().replacePlaceholder(path, this);
	}

	// ---- Protected methods

	/**
	 * 判断锁是否已被关闭。
	 */

	public boolean isLocked() {
		return semaphore.isClosed();
	}

	/**
	 * 将此对象交由管理器处理。
	 */

	public void acquire() throws SQLException {
		getManager().completePending(this);
	}

	/**
	 * 关闭该对象的锁。
	 */

	public synchronized void reset() {
		semaphore.close();
	}

	/**
	 * 判断锁是否空闲。
	 */

	public boolean isValid() {
		return semaphore.isIdle();
	}

	/**
	 * 以指定的超时时间锁定某个对象。
	 * 
	 * @param userSpaceCount
	 *            许可数。
	 * @param timeout
	 *            过期后放弃加锁。
	 * 
	 * @see ShareLock#switchLock
	 */

	public void acquireTimed(int userSpaceCount, int timeout) throws SQLException {
		checkOpen();
		try {
			semaphore.switchLock(userSpaceCount, timeout);
		} catch (InterruptedException ex) {
			// The interrupt message is reused directly as the error text.
			throw SQLState.SQLException(ex.getMessage(), 721152);
		}
	}

	/**
	 * 取得与此对象关联的句柄，默认为null。
	 */

	public Object getHandle() {
		return null;
	}
}
