package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * 表示一段加锁的数据区域的类。事后若不需该锁，可调用 unlock来解锁。
 * 
 */

public class RegionLock extends LockHandle {
	/**
	 * 文件对象。
	 */

	private AbstractStorage owner;

	/**
	 * 加锁区域的起始字节位置。
	 */

	private final long start;

	/**
	 * 加锁区域的尺寸。
	 */

	private final long size;

	/**
	 * 临时锁定的区域可用作共享读。
	 * <p>
	 * 
	 * 目前它尚未被使用。
	 */

	private final boolean shared;

	/**
	 * 区域是否仍处于加锁状态。
	 */

	private boolean locked;

	// ---- Protected methods

	/**
	 * 用指定对象和文件对象的指定区域构造文件锁。
	 * 
	 * @param o
	 *            锁的所有者对象。
	 * @param file
	 *            文件对象。
	 * @param start
	 *            加锁的起始位置。
	 * @param size
	 *            加锁区域的尺寸。
	 * @param shareable
	 *            该区域可用于共享读。
	 */

	protected RegionLock(Object o, AbstractStorage file, long start, long size, boolean shareable) {
		super(o);

		// start + size < 0 catches long overflow. Example: start Long.MAX_VALUE with size 1.
		if (start < 0)
			throw new java.lang.IllegalArgumentException("Negative position");
		else if (size < 0)
			throw new java.lang.IllegalArgumentException("Negative size");
		else if (start + size < 0)
			throw new java.lang.IllegalArgumentException("Negative position + size");

		owner = file;
		this.start = start;
		this.size = size;
		shared = shareable;
		// The region is already locked by the caller when this handle is built.
		locked = true;
	}

	/**
	 * 取得区域加锁的起始字节位置。
	 * 
	 * @return 区域加锁的起始字节位置。
	 */

	public final long getStart() {
		return start;
	}

	/**
	 * 取得加锁区域的尺寸。
	 * 
	 * @return 加锁区域的尺寸。
	 */

	public final long getSize() {
		return size;
	}

	/**
	 * 解锁其所锁的区域。
	 */

	protected synchronized void unlock() throws SQLException {
		// If owner.unlock throws, locked stays true and the call can be retried. After success,
		// owner is dropped and later calls do nothing.
		if (locked) {
			owner.unlock(start, getSize());
			locked = false;
			owner = null;
		}
	}

	/**
	 * 取得被锁定的区域的描述字符串。<br>
	 * 形式为：Start:Size。
	 * 
	 * @return 被锁定的区域的描述字符串。
	 */

	public final String toString() {
		// Example: "1024:512".
		return "" + start + ":" + size;
	}
}
