/*
 * Gives random access to a local file through a `RandomAccessFile` plus one memory-mapped window
 * of at most `maxBufferSize` bytes. The window always starts at a multiple of `maxBufferSize`.
 * Reads are copied from the window, which is remapped when the position falls outside it.
 * Oversized reads go straight to the file. Writes go into the window only when they land inside
 * its mapped capacity and go straight to the file otherwise. Modes 0–3 open the file "rws" and map
 * it `READ_WRITE`; every other mode is read-only. Region locks are kept in a `RangeLockManager`
 * keyed by start offset alone.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedRandomAccessFile extends AbstractFileAccess {
	private File file = null;
	private RandomAccessFile randomAccessFile = null;

	private MappedByteBuffer mappedBuffer = null;
	private long bufferStart = 0;
	/**
	 * Bytes of the file currently covered by `mappedBuffer`; writes inside the mapping can raise
	 * it, but never above the mapping's capacity.
	 */
	private int bufferLength = 0;

	private long position = 0L;
	private int maxBufferSize;

	private RangeLockManager rangeLocks = null;

	private static String fileModeFor(int mode) {
		switch (mode) {
		case ShareLock.MODE_0:
		case ShareLock.MODE_1:
		case ShareLock.MODE_2:
		case ShareLock.MODE_3:
			// "rws" makes each write reach storage synchronously, content and metadata together.
			return "rws";
		default:
			return "r";
		}
	}

	private static FileChannel.MapMode mapModeFor(int mode) {
		switch (mode) {
		case ShareLock.MODE_0:
		case ShareLock.MODE_1:
		case ShareLock.MODE_2:
		case ShareLock.MODE_3:
			return FileChannel.MapMode.READ_WRITE;
		default:
			return FileChannel.MapMode.READ_ONLY;
		}
	}

	public MappedRandomAccessFile(File file, int mode, int maxBufferSize,
			int timeout) throws SQLException {
		super(file.getName(), mode, timeout);

		this.file = file;
		this.maxBufferSize = maxBufferSize;

		try {
			randomAccessFile = new RandomAccessFile(file, fileModeFor(mode));
			rangeLocks = new RangeLockManager();

		} catch (IOException e) {
			throw wrapIOException(e);
		}

	}

	/**
	 * The fields are cleared in `finally`, so even when `close` fails, later region calls see a
	 * null file and report it as closed.
	 */
	protected void closeHandle() throws SQLException {
		try {
			synchronized (lock) {
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} finally {
						randomAccessFile = null;
					}
				}
			}

		} catch (IOException e) {
			throw wrapIOException(e);
		} finally {
			file = null;
			gate = null;
			rangeLocks = null;
			mappedBuffer = null;
		}
	}

	/**
	 * Despite the name, this reopens the file in a new mode. The mapping is dropped first because
	 * its map mode belongs to the old handle. Asking for the current mode does nothing.
	 */
	public void truncateTo(int mode) throws SQLException {
		if (this.mode == mode)
			return;

		lockFile();
		try {

			synchronized (lock) {
				mappedBuffer = null;
				bufferStart = 0;
				bufferLength = 0;
				randomAccessFile.close();
				randomAccessFile = null;
				randomAccessFile = new RandomAccessFile(file, fileModeFor(mode));
			}
			this.mode = mode;
		} catch (IOException e) {
			throw wrapIOException(e);
		} finally {
			unlockFile();
		}
	}

	public void seek(long position) throws SQLException {
		this.position = position;
	}

	public int readBytes(byte[] bytes, int offset, int length)
			throws SQLException {
		int bytesRead = readBuffered(position, bytes, offset, length);
		if (bytesRead > 0)
			position += bytesRead;
		return bytesRead;
	}

	public void writeBytes(byte[] bytes, int offset, int nBytesToWrite)
			throws SQLException {
		writeBuffered(position, bytes, offset, nBytesToWrite);
		position += nBytesToWrite;
	}

	protected void truncateUnlocked(long newLength) throws SQLException {
		// update the buffered attrs
		if (bufferStart >= newLength) {
			bufferStart = 0;
			bufferLength = 0;
			mappedBuffer = null;
		}
		try {
			FileUtils.setLength(randomAccessFile, newLength);
		} catch (IOException e) {
			throw wrapIOException(e);
		}
	}

	protected long lengthUnlocked() throws SQLException {
		try {
			return randomAccessFile.length();
		} catch (IOException e) {
			throw wrapIOException(e);
		}
	}

	private int readBuffered(long position, byte[] bytes, int offset, int nBytes)
			throws SQLException {

		int posOffset = (int) (position - bufferStart);
		// Bypasses the window for requests larger than it, and for reads at offset 0 while the
		// window sits further in. For example, with a 4096-byte window at 8192, a read at 0 goes
		// directly to the file.
		if ((position == 0 && posOffset < 0) || nBytes > maxBufferSize) {
			try {
				randomAccessFile.seek(position);
				return randomAccessFile.read(bytes, offset, nBytes);
			} catch (IOException e) {
				throw wrapIOException(e);
			}
		}
		boolean mayContinue = true;// means may invoke recursively
		if (posOffset < 0 || posOffset >= bufferLength) {
			// Aligns the new window. For example, position 10000 with `maxBufferSize` 4096 maps
			// from 8192, giving `posOffset` 1808.
			long numIO = position / maxBufferSize;
			long newBufferStart = numIO * maxBufferSize;
			mapBuffer(newBufferStart);
			bufferStart = newBufferStart;
			posOffset = (int) (position - bufferStart);
			// Position at or past the end of the file yields -1. A window shorter than
			// `maxBufferSize` means the file ends inside it, so no further window is tried.
			if (bufferLength < 0 || posOffset >= bufferLength) {
				return -1;
			} else if (bufferLength < maxBufferSize) {
				mayContinue = false;
			}
		}
		int bytesRead = bufferLength - posOffset;
		if (bytesRead >= nBytes)
			bytesRead = nBytes;
		mappedBuffer.position(posOffset);
		mappedBuffer.get(bytes, offset, bytesRead);
		// A request spanning windows continues at the first byte after this window.
		if (bytesRead < nBytes && mayContinue) {
			int extraReadBytes = readBuffered(bufferStart + bufferLength,
					bytes, offset + bytesRead, nBytes - bytesRead);
			if (extraReadBytes > 0)
				bytesRead += extraReadBytes;
		}
		return bytesRead;
	}

	private void writeBuffered(long position, byte[] bytes, int offset,
			int nBytes) throws SQLException {

		int posOffset = (int) (position - bufferStart);
		// `posOffset` equal to `bufferLength` is accepted, so appends are allowed while they stay
		// within the mapped capacity.
		if (mappedBuffer == null || posOffset < 0 || posOffset > bufferLength
				|| mappedBuffer.capacity() < posOffset + nBytes) {
			try {
				randomAccessFile.seek(position);
				randomAccessFile.write(bytes, offset, nBytes);
			} catch (IOException e) {
				throw wrapIOException(e);
			}
			return;
		}
		mappedBuffer.position(posOffset);
		mappedBuffer.put(bytes, offset, nBytes);
		if ((posOffset + nBytes) > bufferLength)
			bufferLength = (posOffset + nBytes);
	}

	/**
	 * Maps min(file size − start, `maxBufferSize`) bytes from `newBufferStart` and sets both
	 * window fields to match.
	 */
	private void mapBuffer(long newBufferStart) throws SQLException {
		try {
			FileChannel channel = randomAccessFile.getChannel();
			FileChannel.MapMode mapMode = mapModeFor(mode);
			bufferStart = newBufferStart;
			bufferLength = (int) (channel.size() - newBufferStart);
			if (bufferLength > maxBufferSize)
				bufferLength = maxBufferSize;
			mappedBuffer = channel.map(mapMode, bufferStart, bufferLength);

		} catch (IOException e) {
			throw wrapIOException(e);
		}
	}

	/**
	 * Only `offset` goes to `rangeLocks`; `length` and `share` are just handed to the returned
	 * `DirectRegionLock`.
	 */
	public DataRegion lockRegion(Object context, long offset, long length,
			boolean share, int timeout) throws SQLException {

		synchronized (lock) {
			if (randomAccessFile == null) {
				throw SQLState
						.SQLException(
								"Failed to access file " + name + " for it has been closed.",
								393216);
			}
		}
		try {
			if (!rangeLocks.tryLock(offset, timeout))
				throw SQLState.SQLException("Failed to lock the data region["
						+ offset + "," + (offset + length) + "] of " + name,
						393216);

			return new DirectRegionLock(context, this, offset, length, share);
		} catch (NullPointerException e) {
			throw SQLState
					.SQLException(
							"Failed to access file " + name + " for it has been closed.",
							393216);
		}
	}

	protected void unlockRegion(long offset, long length) throws SQLException {
		synchronized (lock) {
			if (randomAccessFile == null) {
				throw SQLState
						.SQLException(
								"Failed to access file " + name + " for it has been closed.",
								393216);
			}
			rangeLocks.unlock(offset);
		}
	}

	/**
	 * Returns `rangeLocks.isLocked` for `offset` alone; `length` and `share` are not consulted.
	 */
	public boolean isRegionFree(long offset, long length, boolean share)
			throws SQLException {
		synchronized (lock) {
			if (randomAccessFile == null) {
				throw SQLState
						.SQLException(
								"Failed to access file " + name + " for it has been closed.",
								393216);
			}
			return rangeLocks.isLocked(offset);
		}
	}
}
