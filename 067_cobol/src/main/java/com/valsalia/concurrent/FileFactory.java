package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Opens and creates the files of tables. A mode with bit 1 set opens for writing.
 */
public final class FileFactory {
	private FileFactory() {
	}

	public static RandomFile open(StorageFile file, int mode, int lockType, ConnectionInfo info) throws SQLException {
		if (!file.isFile())
			throw SQLState.SQLException("File " + file + " doesn't exist.", 212992);
		return new RandomFile(file, mode);
	}

	public static RandomFile openBuffered(StorageFile file, int mode, int lockType, ConnectionInfo info, int bufferSize)
			throws SQLException {
		return open(file, mode, lockType, info);
	}

	/** Creates the file with the given content, or empty. */
	public static void createFile(StorageFile file, byte[] content, int type, ConnectionInfo info) throws SQLException {
		try {
			FileOutputStream out = new FileOutputStream(file.getFile());
			try {
				if (content != null)
					out.write(content);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to create " + file + ": " + e.getMessage(), 245760);
		}
	}
}
