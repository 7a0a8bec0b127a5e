/*
 * Adds delayed removal to a lockable object. When it becomes idle, it is either dropped from its
 * manager at once or handed to one of two close schedulers, which are created lazily and shared by
 * every instance. closeIfIdle and isClosable let the idle check be repeated once the delay has
 * passed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.CloseScheduler;
import com.valsalia.global.IdleCloseable;

import java.sql.SQLException;

/**
 * 可延时关闭的对象的类。空闲后按指定的延时从管理器中移除。
 * 
 */

public abstract class DelayedCloseObject extends LockableObject implements IdleCloseable {
	protected static final int STATUS_OPEN = 0x01;

	protected static final int STATUS_CLOSING = 0x02;

	protected static final int STATUS_CLOSED = 0x04;

	/**
	 * 选择关闭队列时的同步对象。
	 */

	private static transient Object queueLock = new Object();

	protected static final int CLOSE_EVENT = 1;

	protected static final int STATUS_ACTIVE = STATUS_OPEN | STATUS_CLOSING;

	/**
	 * 为true时使用主关闭队列，否则使用次级关闭队列。
	 */

	protected boolean useMainQueue = true;

	/**
	 * 主关闭队列。
	 */

	private static transient CloseScheduler mainCloseQueue = null;

	/**
	 * 次级关闭队列。
	 */

	private static transient CloseScheduler altCloseQueue = null;

	// ---- Public methods

	/**
	 * 新建一个类的对象。
	 * 
	 * @param path
	 *            对象的路径。
	 * @param name
	 *            对象的名称。
	 * @param userSpace
	 *            创建时从锁中获取的许可数。
	 * @param permits
	 *            锁的许可数。
	 */

	protected DelayedCloseObject(String path, String name, int userSpace, int permits) throws SQLException {
		super(path, name, userSpace, permits);
	}

	// ---- Protected methods

	/**
	 * 延时关闭此对象：0表示3000毫秒，负值表示立即从管理器中移除，正值交给关闭队列按该延时处理。
	 */

	protected void closeAfter(int delay) throws SQLException {
		if (delay == 0)
			delay = 3 * 1000;

		if (delay < 0) {
			removeFromManager();
		}
		else {
			CloseScheduler queue;
			// queueLock guards the lazy creation so concurrent callers get one scheduler of each
			// kind; the scheduling call itself runs outside the lock.
			synchronized (queueLock) {
				if (useMainQueue) {
					if (mainCloseQueue == null)
						mainCloseQueue = new CloseScheduler();
					queue = mainCloseQueue;
				} else {
					if (altCloseQueue == null)
						altCloseQueue = new CloseScheduler();
					queue = altCloseQueue;
				}
			}
			queue.schedule(this, STATUS_OPEN, delay, useMainQueue);
		}
	}

	/**
	 * 对象未关闭且空闲时，将其从管理器中移除。仅在参数为1时起作用。
	 */

	public synchronized void closeIfIdle(int maxStatus) {
		// Removal needs maxStatus 1 and isClosable false, meaning the lock is still open and idle;
		// a failure while removing is ignored.
		if (!isClosable(maxStatus) && maxStatus == STATUS_OPEN) {
			try {
				removeFromManager();
			} catch (SQLException ex) {
			}
		}
	}

	/**
	 * 判断此对象是否不需再关闭。
	 * 
	 * @param maxStatus
	 *            状态值；为1时检查锁的状态，否则总返回true。
	 * @return 锁已关闭或不空闲时为true
	 */

	public boolean isClosable(int maxStatus) {
		// For example, a closed lock, or an open one that is not idle, yields true.
		if (maxStatus == STATUS_OPEN)
			return semaphore.isClosed() || !isValid();
		else
			return true;
	}
}
