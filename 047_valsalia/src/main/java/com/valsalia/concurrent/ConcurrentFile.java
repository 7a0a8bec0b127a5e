package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ByteBuilder;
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

	/** Cuts the file, or grows it, to length bytes (AbstractConnection's view file). */
	public void truncate(long length) throws SQLException {
		acquireSemaphore();
		try {
			setLength(length);
		} finally {
			releaseSemaphore();
		}
	}

	/** Writes all that source holds from position on (a database created from a stream). */
	public void writeFrom(long position, InputStream source) throws SQLException {
		byte[] buf = new byte[8192];
		try {
			int n;
			while ((n = source.read(buf)) > 0) {
				writeRange(position, buf, 0, n);
				position += n;
			}
		} catch (IOException e) {
			throw toSQLException(e);
		}
	}

	/**
	 * Reads the line at position into line, without its end (LF, CR or CRLF), through buf: the
	 * count of bytes it took with its end, 0 at the end of the file (AbstractConnection's text
	 * files).
	 */
	public int readLine(long position, ByteBuilder line, byte[] buf) throws SQLException {
		int taken = 0;
		while (true) {
			int n = readBytes(position + taken, buf, 0, buf.length);
			if (n <= 0)
				return taken;
			for (int i = 0; i < n; i++) {
				if (buf[i] == '\n')
					return taken + i + 1;
				if (buf[i] == '\r') {
					byte[] next = new byte[1];
					boolean lf = i + 1 < n ? buf[i + 1] == '\n'
							: readBytes(position + taken + n, next, 0, 1) == 1 && next[0] == '\n';
					return taken + i + (lf ? 2 : 1);
				}
				line.write(buf[i]);
			}
			taken += n;
		}
	}

	public void close() throws SQLException {
		closeResources();
	}

	protected static SQLException toSQLException(IOException e) {
		return ConversionErrors.createSQLException(null, e, 0x60000);
	}
}
