package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.util.SqlErrors;

/**
 * Opens and creates the files of a database. An access mode of 6 opens a file read-only; 0, 1 and
 * 3 open it for reading and writing.
 */
public final class FileAccess {
	private FileAccess() {
	}

	public static RandomFile open(VirtualFile file, int mode, int lockType, Object settings) throws SQLException {
		if (!file.isFile()) {
			throw SqlErrors.create("Failed to open " + file + " because it doesn't exist.", 0x34000);
		}
		return new RandomFile(file, RandomFile.isWriteMode(mode) && file.canWrite());
	}

	/** As open, with the size of the buffer the file is read through. */
	public static RandomFile open(VirtualFile file, int mode, int lockType, Object settings, int bufferSize)
			throws SQLException {
		return open(file, mode, lockType, settings);
	}

	/**
	 * Opens a file for reading and writing, creating it when missing; tries the given number of
	 * times, 500 ms apart, while the file can't be opened.
	 */
	public static RandomFile try500MsTimes(VirtualFile file, int times, int lockBufferSize, Object settings,
			int bufferSize) throws SQLException {
		SQLException last = null;
		for (int i = 0; i < Math.max(times, 1); i++) {
			try {
				if (!file.exists()) {
					create(file, null, 0, settings);
				}
				return new RandomFile(file, true);
			} catch (SQLException e) {
				last = e;
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		throw last;
	}

	/** Opens a file that is read and written in blocks of blockSize bytes. */
	public static RandomFile cached(VirtualFile file, int maxBlocks, int blockSize, Object settings, int bufferSize)
			throws SQLException {
		return new RandomFile(file, file.canWrite());
	}

	/** Creates the file with the given first bytes (or empty). */
	public static void create(VirtualFile file, byte[] content, int lockType, Object settings) throws SQLException {
		try {
			if (!file.getFile().createNewFile() && file.length() > 0) {
				throw SqlErrors.create("Failed to create " + file + " because it exists.", 0xC0106);
			}
		} catch (IOException e) {
			throw SqlErrors.create("Failed to create " + file + ": " + e.getMessage(), 0x58030);
		}
		if (content != null) {
			RandomFile f = new RandomFile(file, true);
			try {
				f.setLength(0);
				f.writeAll(0L, content);
			} finally {
				f.close();
			}
		}
	}
}
