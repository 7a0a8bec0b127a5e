package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ConversionErrors;

/**
 * An open file shared by the connections on one database: a position for reads and writes, an
 * access mode that may be changed by reopening, a semaphore around compound operations, and
 * region locks.
 */
public abstract class ConcurrentFile {
	public abstract int getMode();

	public abstract void setMode(int mode);

	protected abstract void acquireSemaphore() throws SQLException;

	protected abstract void releaseSemaphore();

	/** Reopens in a mode that allows mode when the current one doesn't; true when reopened. */
	public abstract boolean changeModeIfAllowed(int mode) throws SQLException;

	public abstract void reopenWithMode(int mode) throws SQLException;

	protected abstract void closeResources() throws SQLException;

	public abstract void seekTo(long position) throws SQLException;

	/** Reads up to readSize bytes at the position; -1 at the end of the file. */
	public abstract int readBytes(byte[] arrayBuffer, int offset, int readSize) throws SQLException;

	public abstract void writeBytes(byte[] arrayBuffer, int offset, int writeSize) throws SQLException;

	protected abstract void setLength(long newLength) throws SQLException;

	protected abstract long getLength() throws SQLException;

	/** Locks size bytes from position for lockOwner, waiting up to waitTime. */
	public abstract DataLock lockRegion(Object lockOwner, long position, long size, boolean shared, int waitTime)
			throws SQLException;

	protected abstract void unlockRegion(long position, long size) throws SQLException;

	public abstract boolean isRegionLocked(long position, long size, boolean shared) throws SQLException;

	/** Writes a page's header and then its body from pageStartOffset. */
	public void writeHeaderAndBody(long pageStartOffset, byte[] headBuffer, byte[] pageBuffer) throws SQLException {
		acquireSemaphore();
		try {
			seekTo(pageStartOffset);
			writeBytes(headBuffer, 0, headBuffer.length);
			writeBytes(pageBuffer, 0, pageBuffer.length);
		} finally {
			releaseSemaphore();
		}
	}

	/** Reads buf.length bytes from position, or fewer at the end; the count read, -1 past the end. */
	public int read(long position, byte[] buf) throws SQLException {
		return readBytes(position, buf, 0, buf.length);
	}

	/** Reads len bytes from position into buf at offset, or fewer at the end; as read counts. */
	public int readBytes(long position, byte[] buf, int offset, int len) throws SQLException {
		acquireSemaphore();
		try {
			seekTo(position);
			int done = 0;
			while (done < len) {
				int n = readBytes(buf, offset + done, len - done);
				if (n <= 0)
					return done == 0 ? n : done;
				done += n;
			}
			return done;
		} finally {
			releaseSemaphore();
		}
	}

	public long length() throws SQLException {
		return getLength();
	}

	/** Writes len bytes of data from offset at position. */
	public void writeRange(long position, byte[] data, int offset, int len) throws SQLException {
		acquireSemaphore();
		try {
			seekTo(position);
			writeBytes(data, offset, len);
		} finally {
			releaseSemaphore();
		}
	}

	public void write(long position, byte[] data) throws SQLException {
		writeRange(position, data, 0, data.length);
	}

	/** Writes one byte at position; past the end this grows the file to position + 1. */
	public void writeByte(long position, int value) throws SQLException {
		writeRange(position, new byte[] { (byte) value }, 0, 1);
	}

	/** Writes value as four bytes, least significant first, at position. */
	public void writeInt(long position, int value) throws SQLException {
		byte[] b = new byte[4];
		BigEndianWriter.writeInt(value, b, 0, 4);
		acquireSemaphore();
		try {
			seekTo(position);
			writeBytes(b, 0, 4);
		} finally {
			releaseSemaphore();
		}
	}

	public void close() throws SQLException {
		closeResources();
	}

	protected static SQLException toSQLException(IOException e) {
		return ConversionErrors.createSQLException(null, e, 0x60000);
	}
}
