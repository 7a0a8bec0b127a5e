package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * 文件的随机读取对象，提供了缓冲机制，增加读取的速度。
 * 
 */
public class BufferedFileAccess extends AbstractDataStream {

	/***************** 缓冲区区域 *****************/
	/**
	 * 缓冲区大小
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * 要操作的文件
	 */
	private PositionedStorage file;
	/**
	 * 当前缓冲区中所保存的字节组数据
	 */
	private byte[] buffer;
	/**
	 * 当前缓冲中被读取到的字节组的长度，
	 */
	private int bufferLimit;
	/**
	 * 偏移位置
	 */
	private long offset;

	/***************** 读取区域 *****************/
	/**
	 * 字节组的开始位置
	 */
	private transient long bufferStart;

	/**
	 * 字节组当前的位置
	 */
	private transient int bufferPos;

	/**
	 * 构造函数。
	 * 
	 * @param file
	 *            PositionedStorage 要操作的文件。
	 */
	public BufferedFileAccess(PositionedStorage file) {
		this(file, 0L);
	}

	/**
	 * 构造函数。
	 * 
	 * @param file
	 *            PositionedStorage 要操作的文件。
	 * @param offset
	 *            long 偏移量，所有的操作都从这个偏移量开始。
	 */
	public BufferedFileAccess(PositionedStorage file, long offset) {
		this.file = file;
		this.offset = offset;
		buffer = new byte[BUFFER_SIZE];
	}

	/**
	 * 取得当前的字节组的长度
	 * 
	 * @return long 当前字节组的长度
	 * @exception SQLException
	 */
	public long length() throws SQLException {
		// Excludes the leading offset bytes: size 1000 with offset 200 gives 800.
		return file.getSize() - offset;
	}

	/**
	 * 取得当前字节组的指针
	 * 
	 * @return long 当前指针
	 * @exception SQLException
	 */
	public long getPosition() throws SQLException {
		// Positions are relative to offset, not to the start of the file.
		return bufferStart + bufferPos;
	}

	/**
	 * 移动当前缓冲中的指针
	 * 
	 * @param pos
	 *            long 要移动到的位置。
	 * @exception SQLException
	 */
	public void seek(long pos) throws SQLException {
		// Inside the loaded window only bufferPos moves. Example: window starts at 4096 holding
		// 1024 bytes, and seek(4100) sets bufferPos 4. Elsewhere the window is emptied.
		if (bufferStart <= pos && pos < bufferStart + bufferLimit) {
			bufferPos = (int) (pos - bufferStart);
		} else {
			// 重新建立一个缓冲区。
			bufferStart = pos;
			bufferPos = 0;
			bufferLimit = 0;
		}
	}

	/************************************************************************************
	 * 文件的读取操作
	 */

	/**
	 * 从当前指针位置读取指定尺寸的字符数据。有可能只读取了部分数据。
	 * 
	 * @param buf
	 *            byte[] 输出的数据。
	 * @param off
	 *            int 输出时偏移指定量。
	 * @param len
	 *            int 最大读取数据的量。
	 * @return int 0没读到任何数据；其它：返回实际读取到的尺寸。
	 * @exception SQLException
	 */
	public int readBytes(byte[] buf, int off, int len) throws SQLException {
		int p = 0;
		// Buffered bytes are served first, and the rest is read straight into buf, bypassing the
		// buffer. The result may be shorter than len.
		if (bufferPos < bufferLimit) {
			p = bufferLimit - bufferPos;
			if (p > len)
				p = len;
			System.arraycopy(buffer, bufferPos, buf, off, p);
			bufferPos += p;
			off += p;
			len -= p;
		}

		if (len > 0) {
			// bufferStart moves past the consumed bytes so that getPosition stays correct after a
			// direct read.
			bufferStart += bufferPos;
			bufferPos = 0;
			bufferLimit = 0;
			int read = file.readAt(offset + bufferStart, buf, off, len);
			if (read > 0) {
				p += read;
				bufferStart += read;
			}
		}
		return p;
	}

	/**
	 * 从当前位置读取一个字节并返回。返回的是一个<b>无符号</b>的数据，如果读完了，则返回-1。
	 * 
	 * @return int 读到的数据。-1就是读完了。
	 * @exception SQLException
	 */
	public int readUnsignedByte() throws SQLException {
		int n;
		// A zero-byte read is retried and a negative one ends with -1.
		while (bufferPos >= bufferLimit) {
			// 读入缓冲区
			bufferStart += bufferPos;
			bufferPos = 0;
			bufferLimit = 0;
			n = file.readAt(offset + bufferStart, buffer, 0,
					BUFFER_SIZE);
			// 当没有读取到数据的时候
			if (n <= 0) {
				if (n == 0) {
					continue;
				} else {
					return -1;
				}
			}
			bufferLimit = n;
			break;
		}
		if (bufferPos < bufferLimit) {
			return (buffer[bufferPos++] & 0xff);
		} else {
			return -1;
		}
	}

	/**
	 * 抛弃当前位置的一个字节数据。此方法用于在缓冲区回退一个。要判断这个文件是不是从BOF，才能够真正回退到上一个环节。
	 * 
	 * @throws SQLException
	 */
	public void unreadByte() throws SQLException {
		// Steps back inside the window when possible. At the window start it re-seeks one byte
		// earlier, which empties the window. At position 0 it throws.
		if (bufferPos > 0 && bufferLimit > 0) {
			bufferPos--;
		} else if (bufferStart <= 0) {
			throw ErrorFactory
					.create("Met BOF but need to rollback more data", 139264);
		} else {
			seek(bufferStart - 1);
		}
	}

	/************************************************************************************
	 * 文件的写入操作
	 */

	/**
	 * 指定位置上写入数据。
	 * 
	 * @param buf
	 *            byte[] 写到文件的数据源
	 * @param off
	 *            int 数据源的偏移量
	 * @param len
	 *            int 写入数据的尺寸
	 * @exception SQLException
	 */
	public void writeBytes(byte[] buf, int off, int len) throws SQLException {
		// The cached window is dropped first so later reads fetch the written bytes.
		bufferStart += bufferPos;
		bufferPos = 0;
		bufferLimit = 0;
		file.writeAt(offset + bufferStart, buf, off, len);
		bufferStart += len;
	}

	/**
	 * 在指定偏移位置写入一定尺寸的数据。
	 * 
	 * @param offset
	 *            long 开始写入的位置。
	 * @param buf
	 *            byte[] 数据源。
	 * @param off
	 *            int 数据源的偏移量。
	 * @param len
	 *            int 写入数据的尺寸。
	 * @throws SQLException
	 */
	public void writeAt(long offset, byte[] buf, int off, int len)
			throws SQLException {
		// Neither writeAt nor readAt moves the stream position.
		file.writeAt(this.offset + offset, buf, off, len);
	}

	/**
	 * 从指定偏移位置读取一定尺寸的数据。
	 * 
	 * @param offset
	 *            long 开始读取的位置。
	 * @param buf
	 *            byte[] 数据目标。
	 * @param off
	 *            int 数据目标的偏移量。表示从这个偏移量开始存入数据。它与开始读取的位置没有关系。
	 * @param len
	 *            int 读取数据的尺寸。读到结尾的时候会自动停止。
	 * @return int 实时读取到的数据尺寸。如果本尺寸为0，就是没有数据；如果比与要读取的数据少，说明读完。
	 * @throws SQLException
	 */
	public int readAt(long offset, byte[] buf, int off, int len)
			throws SQLException {
		return file.readAt(this.offset + offset, buf, off, len);
	}

	/**
	 * 复制当前对象，新对象有自己的缓冲区。
	 * 
	 * @return Object 复制缓冲数组对象。
	 */
	public Object clone() {
		// The copy shares file and offset but starts at position 0 with its own empty buffer.
		return new BufferedFileAccess(file, offset);
	}

	/**
	 * 重新设置当前对象的尺寸
	 * 
	 * @param length
	 *            long 要设置成的新尺寸。
	 */
	public void setLength(long length) throws SQLException {
		// The size passed to the file includes offset.
		file.setLength(offset + length);
	}

}
