package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * Opens and creates the files of a database.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * Opens file in the given access mode (6 reads only). lockScheme says how rows are locked in
	 * it (see TableContext.bufferSize); bufferSize is a hint for reading.
	 */
	public static FileHandle open(DbFile file, int accessMode, int lockScheme, TableContext context, int bufferSize) throws SQLException {
		if (!file.isFile())
			throw SQLState.SQLException("Failed to open " + file + " because it doesn't exist.", 212992);
		return new FileHandle(file, accessMode);
	}

	public static FileHandle open(DbFile file, int accessMode, int lockScheme, TableContext context) throws SQLException {
		return open(file, accessMode, lockScheme, context, 16384);
	}

	/** Opens a file that other processes share, for reading and writing, creating it if need be. */
	public static FileHandle openShared(DbFile file, int retries, int blockSize, TableContext context, int bufferSize) throws SQLException {
		SQLException last = null;
		for (int i = 0; i <= retries; i++) {
			try {
				return new FileHandle(file, 1);
			} catch (SQLException e) {
				last = e;
			}
		}
		throw last;
	}

	/** Creates file anew with the given content (none for null), replacing what was there. */
	public static void create(DbFile file, byte[] content, int lockScheme, TableContext context) throws SQLException {
		File f = file.getFile();
		if (f.exists() && !f.delete())
			throw SQLState.SQLException("Failed to replace " + file + ".", 393216);
		FileHandle h = new FileHandle(file, 1);
		try {
			if (content != null)
				h.write(0L, content);
		} finally {
			h.close();
		}
	}

	/** A folder given relative to the database folder, made absolute. */
	public static String resolvePath(String dir, TableContext context) {
		File f = new File(dir);
		if (!f.isAbsolute() && context.path != null)
			f = new File(context.path, dir);
		return f.getAbsolutePath();
	}
}
