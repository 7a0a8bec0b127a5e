/*
 * Forwards storage operations to a wrapped delegate, so subclasses only override what they change.
 * Byte offsets for locking pass through translatePosition first, which lets a subclass shift its
 * regions within the delegate; length and truncate are forwarded without translation.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * 将各种操作委托给另一个文件对象的抽象包装类。
 * <p>
 * 
 */

public abstract class FileWrapper extends AbstractStorage {
	/**
	 * 具体的文件对象（代理模式）
	 */

	protected AbstractStorage delegate = null;

	public String toString() {
		return delegate.toString();
	}

	/**
	 * 新建一个包装指定文件对象的虚拟文件对象。
	 * 
	 * @param delegate
	 *            具体文件对象。
	 */

	public FileWrapper(AbstractStorage delegate) throws SQLException {
		this.delegate = delegate;
	}

	protected void beginOp() throws SQLException {
		delegate.beginOp();
	}

	protected void endOp() {
		delegate.endOp();
	}

	/**
	 * Closes the delegate and returns an exception for the caller to throw; if closing fails too,
	 * the close error leads and the original is chained behind it with setNextException.
	 */
	protected SQLException closeWith(SQLException ex) {
		try {
			doClose();
		} catch (SQLException ex2) {
			ex2.setNextException(ex);
			ex = ex2;
		}
		return ex;
	}

	protected void finalize() throws SQLException {
		super.finalize();
		// Drops the reference after the parent's finalization has run.
		delegate = null;
	}

	protected void doClose() throws SQLException {
		try {
			delegate.doClose();
		} catch (SQLException ex) {
			throw ex;
		}
	}

	public boolean hasFeature(int feature) throws SQLException {
		return delegate.hasFeature(feature);
	}

	public void setAccessMode(int accessMode) throws SQLException {
		delegate.setAccessMode(accessMode);
	}

	protected long length() throws SQLException {
		return delegate.length();
	}

	protected void truncate(long newLength) throws SQLException {
		delegate.truncate(newLength);
	}

	/**
	 * 对偏移位置进行变换，默认不变。
	 * 
	 * @param expectedPosition
	 *            所希望的位置。
	 * 
	 * @return 变换后的位置。
	 */

	protected long translatePosition(long expectedPosition) {
		// Identity by default, so lock, isRegionFree and unlock reach the same offsets unless a
		// subclass overrides this.
		return expectedPosition;
	}

	public LockHandle lock(Object owner, long start, long size, boolean shareable, int timeout) throws SQLException {
		return delegate.lock(owner, translatePosition(start), size, shareable, timeout);
	}

	public boolean isRegionFree(long start, long size, boolean shared) throws SQLException {
		return delegate.isRegionFree(translatePosition(start), size, shared);
	}

	protected void unlock(long start, long size) throws SQLException {
		delegate.unlock(translatePosition(start), size);
	}
}
