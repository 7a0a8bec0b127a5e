/*
 * File storage that serves positioned reads and writes through a memory-mapped window of one page,
 * using RandomAccessFile for reads longer than a page and for writes outside the window. read and
 * write advance a shared position. readMapped remaps the page holding the offset on a miss, and
 * mapAt sizes the window to a page or to the rest of the file. Mode changes, and truncation at or
 * below the window start, drop the window. Region locks are tracked per start offset in a
 * RegionLockTable.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFileStorage extends LockingStorage {

	/**
	 * Modes 0 to 3 open the file read-write with content and metadata written synchronously; any
	 * other mode opens it read-only.
	 */
	private static String toAccessMode(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			return "rws";

		default:
			return "r";
		}
	}

	/**
	 * Uses the same split as toAccessMode, so the map mode matches how the file was opened.
	 */
	private static java.nio.channels.FileChannel.MapMode toMapMode(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			return java.nio.channels.FileChannel.MapMode.READ_WRITE;

		default:
			return java.nio.channels.FileChannel.MapMode.READ_ONLY;
		}
	}

	public MappedFileStorage(File f, int perm, int pageSize, int sharedCode)
			throws SQLException {
		super(f.getName(), perm, sharedCode);
		file = null;
		raf = null;
		mappedBuffer = null;
		mapStart = 0L;
		mappedLength = 0;
		position = 0L;
		regionLocks = null;
		file = f;
		this.pageSize = pageSize;
		try {
			raf = new RandomAccessFile(f, toAccessMode(perm));
			regionLocks = new RegionLockTable();
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		}
	}

	protected void close() throws SQLException {
		try {
			// raf is nulled in a finally block under the monitor, so region lock calls see the
			// file as closed even if closing fails.
			synchronized (monitor) {
				if (raf != null) {
					try {
						raf.close();
					} finally {
						raf = null;
					}
				}
			}
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		} finally {
			file = null;
			regionLocks = null;
			mappedBuffer = null;
		}
	}

	public void setMode(int perm) throws SQLException {
		if (accessMode == perm)
			return;
		lockForWrite();
		try {
			synchronized (monitor) {
				// The old window is dropped so the next read maps again with the new mode.
				mappedBuffer = null;
				mappedLength = 0;
				raf.close();
				raf = null;
				raf = new RandomAccessFile(file, toAccessMode(perm));
			}
			accessMode = perm;
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		} finally {
			unlockWrite();
		}
	}

	public void setPosition(long or) throws SQLException {
		position = or;
	}

	public int read(byte buf[], int offset, int dstLen) throws SQLException {
		int read = readMapped(position, buf, offset, dstLen);
		if (read > 0)
			position += read;
		return read;
	}

	public void write(byte buf[], int offset, int srcLen) throws SQLException {
		writeMapped(position, buf, offset, srcLen);
		position += srcLen;
	}

	protected void truncate(long size) throws SQLException {
		// A window starting at or beyond the new size is discarded; one starting below it is kept.
		if (mapStart >= size) {
			mapStart = 0L;
			mappedLength = 0;
			mappedBuffer = null;
		}
		try {
			FileSupport.setLength(raf, size);
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		}
	}

	protected long getSize() throws SQLException {
		try {
			return raf.length();
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		}
	}

	// Reads through the mapped page, remapping as needed; reads larger than
	// a page go straight to the file.
	private int readMapped(long fileOffset, byte buf[], int offset, int dstLen)
			throws SQLException {
		int offsetInPage = (int) (fileOffset - mapStart);
		// At offset 0 with a window that starts later, and for reads longer than a page, the file
		// is read directly.
		if (fileOffset != 0L || offsetInPage >= 0)
			if (dstLen <= pageSize) {
				boolean more = true;
				// A miss remaps at the page-aligned start: with pageSize 8192, offset 10000 maps
				// from 8192, leaving offsetInPage 1808.
				if (offsetInPage < 0 || offsetInPage >= mappedLength) {
					long pageStart = (fileOffset / (long) pageSize)
							* (long) pageSize;
					mapAt(pageStart);
					mapStart = pageStart;
					offsetInPage = (int) (fileOffset - mapStart);
					// At or past the end of the file nothing is readable, so -1 signals no data.
					if (mappedLength < 0 || offsetInPage >= mappedLength)
						return -1;
					// A short page is the last one, so the recursion below stops there.
					more = mappedLength >= pageSize;
				}
				int readLen = mappedLength - offsetInPage;
				if (readLen >= dstLen)
					readLen = dstLen;
				mappedBuffer.position(offsetInPage);
				mappedBuffer.get(buf, offset, readLen);
				if (readLen < dstLen && more) {
					// Continues at the next page start until dstLen is reached or the data ends.
					int n = readMapped(mapStart + mappedLength, buf, offset
							+ readLen, dstLen - readLen);
					if (n > 0)
						readLen += n;
				}
				return readLen;
			}
		try {
			raf.seek(fileOffset);
			return raf.read(buf, offset, dstLen);
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		}

	}

	private void writeMapped(long fileOffset, byte buf[], int offset, int dstLen)
			throws SQLException {
		int offsetInPage = (int) (fileOffset - mapStart);
		// Writes into the window when the write starts inside it or right at the end of its valid
		// bytes and fits in the buffer capacity, extending mappedLength; other writes seek and
		// write through the file.
		if (mappedBuffer != null && offsetInPage >= 0
				&& offsetInPage <= mappedLength
				&& mappedBuffer.capacity() >= offsetInPage + dstLen) {
			mappedBuffer.position(offsetInPage);
			mappedBuffer.put(buf, offset, dstLen);
			if (offsetInPage + dstLen > mappedLength)
				mappedLength = offsetInPage + dstLen;
		} else {
			try {
				raf.seek(fileOffset);
				raf.write(buf, offset, dstLen);
			} catch (IOException ioexception) {
				throw mergeError(ioexception);
			}
		}
	}

	private void mapAt(long fileOffset) throws SQLException {
		try {
			FileChannel ch = raf.getChannel();
			java.nio.channels.FileChannel.MapMode mode = toMapMode(accessMode);
			mapStart = fileOffset;
			long remaining = ch.size() - fileOffset;
			// Maps at most one page; a negative remainder means the offset is past the end, so no
			// buffer is kept.
			mappedLength = remaining > pageSize ? pageSize : (int) remaining;
			if (mappedLength < 0) {
				mappedBuffer = null;
				return;
			}
			mappedBuffer = ch.map(mode, mapStart, mappedLength);
		} catch (IOException ioexception) {
			throw mergeError(ioexception);
		}
	}

	public RegionLock lockRegion(Object owner, long offset, long len, boolean shared,
			int timeout) throws SQLException {
		synchronized (monitor) {
			if (raf == null)
				throw SQLState.SQLException("Failed to access file " + fileName
						+ " for it has been closed.", 0x60000);
		}
		try {
			// The table is keyed by offset alone; len and shared reach only the error message and
			// the returned lock.
			if (!regionLocks.lock(offset, timeout))
				throw SQLState.SQLException("Failed to lock the data region["
						+ offset + "," + (offset + len) + "] of " + fileName,
						0xb0100);
			else
				return new StorageRegionLock(owner, this, offset, len, shared);
		} catch (NullPointerException npe) {
			throw SQLState.SQLException("Failed to access file " + fileName
					+ " for it has been closed.", 0x60000);
		}
	}

	protected void unlockRegion(long offset, long len) throws SQLException {
		synchronized (monitor) {
			if (raf == null)
				throw SQLState.SQLException("Failed to access file " + fileName
						+ " for it has been closed.", 0x60000);
			regionLocks.unlock(offset);
		}
	}

	public boolean isRegionLocked(long offset, long len, boolean shared)
			throws SQLException {
		synchronized (monitor) {
			if (raf == null)
				throw SQLState.SQLException("Failed to access file " + fileName
						+ " for it has been closed.", 0x60000);
			return regionLocks.isLocked(offset);
		}
	}

	private File file;
	private RandomAccessFile raf;
	private MappedByteBuffer mappedBuffer;
	private long mapStart;
	private int mappedLength;
	private long position;
	private int pageSize;
	private RegionLockTable regionLocks;
}
