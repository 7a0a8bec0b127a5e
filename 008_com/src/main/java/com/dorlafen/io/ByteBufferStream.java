package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

/**
 * A stream over bytes held in memory, as DocxNode and RunAdapter hand a picture's data to a new
 * run. Writes past the end grow it.
 */
public class ByteBufferStream extends DataStream {
	private byte[] data;
	private int length;
	private int position;

	public ByteBufferStream(byte[] data) {
		this.data = data;
		this.length = data.length;
	}

	@Override
	public long size() throws SQLException {
		return this.length;
	}

	@Override
	public long position() throws SQLException {
		return this.position;
	}

	@Override
	public void seek(long pos) throws SQLException {
		this.position = (int) pos;
	}

	@Override
	public int readByte() throws SQLException {
		return this.position < this.length ? this.data[this.position++] & 0xFF : -1;
	}

	@Override
	public void unreadByte() throws SQLException {
		if (this.position <= 0)
			throw SqlErrors.create("Met BOF but need to rollback more data", 139264);
		this.position--;
	}

	@Override
	public int readAt(long offset, byte[] bytes, int off, int len) throws SQLException {
		int n = (int) Math.min(len, this.length - offset);
		if (n <= 0)
			return -1;
		System.arraycopy(this.data, (int) offset, bytes, off, n);
		return n;
	}

	@Override
	public int readBytes(byte[] bytes, int off, int len) throws SQLException {
		int n = readAt(this.position, bytes, off, len);
		if (n > 0)
			this.position += n;
		return n;
	}

	@Override
	public void writeAt(long offset, byte[] bytes, int off, int len) throws SQLException {
		int end = (int) offset + len;
		if (end > this.data.length) {
			byte[] grown = new byte[Math.max(end, this.data.length * 2)];
			System.arraycopy(this.data, 0, grown, 0, this.length);
			this.data = grown;
		}
		System.arraycopy(bytes, off, this.data, (int) offset, len);
		if (end > this.length)
			this.length = end;
	}

	@Override
	public void writeBytes(byte[] bytes, int off, int len) throws SQLException {
		writeAt(this.position, bytes, off, len);
		this.position += len;
	}

	@Override
	public void truncate(long len) throws SQLException {
		if (len < this.length)
			this.length = (int) len;
	}

	@Override
	public Object clone() {
		ByteBufferStream copy = new ByteBufferStream(this.data.clone());
		copy.length = this.length;
		return copy;
	}
}
