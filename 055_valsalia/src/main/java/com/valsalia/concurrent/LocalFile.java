/*
 * Implements storage backed by a local file, routing seek, read, write, length, truncate and
 * region locks to a JNIFile opened in the current access mode. Native IOExceptions are converted
 * by wrapIOException into SQLExceptions. A monitor on lock guards the native handle during close,
 * reopen and the closed checks. Once doClose clears the handle, lock, unlock and isRegionFree
 * report the file as closed instead of using it.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * 表示一个本地文件的类。
 * <p>
 * 
 * 封装JNIFile类以提供服务。
 * 
 */

public class LocalFile extends BaseFile {
	/**
	 * 取某个文件模式对应的字符串描述。
	 * 
	 * @param mode
	 *            文件模式。
	 * 
	 * @return 某个文件模式对应的字符串描述。
	 */

	private static String getModeString(int mode) {
		// Modes 1 and 3 give "rw", 0 and 2 give "w", and any other value gives "r".
		switch (mode) {
		case 1:
		case 3:
			return "rw";
		case 0:
		case 2:
			return "w";
		default:
			return "r";
		}
	}

	private File file = null;
	private JNIFile nativeFile = null;

	/**
	 * 新建一个关联于指定文件的本地文件对象。
	 * 
	 * @param file
	 *            文件的本地路径。
	 * @param accessMode
	 *            文件的缺省访问模式。
	 * @param backgroundIdleSeconds
	 *            传给父类的参数。
	 */

	public LocalFile(File file, int accessMode, int backgroundIdleSeconds) throws SQLException {
		super(file.getName(), accessMode, backgroundIdleSeconds);
		this.file = file;
		try {
			// The file is opened at once, so a failed open surfaces as an SQLException from the
			// constructor.
			this.nativeFile = new JNIFile(file, accessMode);
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 关闭文件。
	 */

	protected void doClose() throws SQLException {
		try {
			synchronized (lock) {
				if (nativeFile != null) {
					try {
						nativeFile.close();
					} finally {
						nativeFile = null;
					}
				}
			}
		} catch (IOException ex) {
			throw wrapIOException(ex);
		} finally {
			// These references are dropped whether or not the native close succeeded.
			file = null;
			semaphore = null;
		}
	}

	/**
	 * 在文件已打开状态下更改其读写模式：以新的模式重新打开文件。模式未变时无任何操作。
	 * 
	 * @param mode
	 *            文件读写模式。
	 */

	public void setAccessMode(int mode) throws SQLException {
		if (accessMode == mode)
			return;

		beginOp();
		try {
			// The old handle is closed before the new one is opened, both under the same monitor,
			// so the closed checks never see a half-switched handle. accessMode changes only after
			// the reopen succeeds, so a failed reopen leaves the old mode recorded and nativeFile
			// null.
			synchronized (lock) {
				nativeFile.close();
				nativeFile = null;

				nativeFile = new JNIFile(file, mode);
			}
			accessMode = mode;
		} catch (IOException ex) {
			throw wrapIOException(ex);
		} finally {
			endOp();
		}
	}

	/**
	 * 设置文件当前位置的下一个字节开始读取或写入。
	 * 
	 * @param position
	 *            文件当前位置。
	 */

	public void seek(long position) throws SQLException {
		try {
			nativeFile.seek(position);
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 从文件读取内容。
	 * 
	 * @param buf
	 *            存放读出内容到字节数组缓冲区。
	 * @param offset
	 *            缓冲区中的起始存放位置。
	 * @param count
	 *            需要读出的字节数。
	 * 
	 * @return 读出的字节数。
	 */

	public int read(byte[] buf, int offset, int count) throws SQLException {
		try {
			return nativeFile.read(buf, offset, count);
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 对文件写入内容。
	 * 
	 * @param buf
	 *            内容缓区。
	 * @param offset
	 *            内容在缓区中的位置。
	 * @param count
	 *            需写入的字节数。
	 */

	public void write(byte[] buf, int offset, int count) throws SQLException {
		try {
			nativeFile.write(buf, offset, count);
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 设置文件新的长度。
	 * 
	 * @param newLength
	 *            指定文件新的长度。
	 */

	protected void truncate(long newLength) throws SQLException {
		try {
			nativeFile.setLength(newLength);
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 取文件的长度。
	 */

	protected long length() throws SQLException {
		try {
			return nativeFile.length();
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 对本地文件中的某一个区域进行加锁。
	 * 
	 * @param owner
	 *            加锁区域的所有者。
	 * @param start
	 *            加锁区域文件中的起始位置。
	 * @param size
	 *            加锁区域的尺寸。
	 * @param shared
	 *            是否为公共锁。
	 * @param timeout
	 *            加锁的超时时间。
	 * 
	 * @return 表示该加锁区域的对象；加锁不成功时抛出异常。
	 */

	public LockHandle lock(Object owner, long start, long size, boolean shared, int timeout) throws SQLException {
		try {
			// Only the closed check runs under the monitor. The native lock call, which takes the
			// timeout, runs outside it, so a concurrent close that nulls the handle shows up as
			// the NullPointerException caught below.
			synchronized (lock) {
				if (nativeFile == null)
					throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
			}

			try {
				// A refused lock raises an error naming the region as [start,end]; for example,
				// start 100 and size 50 give [100,150]. Success returns a RegionLock that later
				// calls unlock with the same start and size.
				if (!nativeFile.lock(start, size, shared, timeout))
					throw SQLState.SQLException("Failed to lock the data region[" + start + "," + (start + size) + "] of " + name,
							721152);
				return new RegionLock(owner, this, start, size, shared);
			} catch (NullPointerException ex) {
				throw SQLState.SQLException(
						"Failed to access file " + name + " for it has been closed.", 
						393216);
			}
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 对本地文件中的某一个区域进行解锁。
	 * 
	 * @param start
	 *            加锁区域文件中的起始位置。
	 * @param size
	 *            加锁区域的尺寸。
	 */

	protected void unlock(long start, long size) throws SQLException {
		try {
			synchronized (lock) {
				if (nativeFile == null)
					throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);

				nativeFile.unlock(start, size);
			}
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}

	/**
	 * 试探性地对指定的文件区域加锁并立即解锁。
	 * 
	 * @param start
	 *            加锁区域文件中的起始位置。
	 * @param size
	 *            加锁区域的尺寸。
	 * @param shared
	 *            是否用于共享读访问。
	 * 
	 * @return 试探加锁成功时为false，不能加锁时为true。
	 */

	public boolean isRegionFree(long start, long size, boolean shared) throws SQLException {
		try {
			synchronized (lock) {
				if (nativeFile == null)
					throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);

				// The probe lock is released straight away, so a successful check leaves nothing
				// locked.
				if (nativeFile.tryLock(start, size, shared)) {
					nativeFile.unlock(start, size);
					return false;
				}
				return true;
			}
		} catch (IOException ex) {
			throw wrapIOException(ex);
		}
	}
}
