package com.valsalia.concurrent;

import com.valsalia.global.ConversionErrors;

import java.sql.SQLException;

/**
 * Opens the file a database or its lock file is read and written through (AccessDatabase2): a
 * local file through RafFileHandle in the access mode given (1 and 3 read-write, others as
 * RafFileHandle maps them). Written from AccessDatabase2.
 */
public class FileFactory {

	private FileFactory() {
	}

	/**
	 * The lock type and block size are those the caller works the file with; a local handle reads
	 * at any position and needs neither.
	 */
	public static ConcurrentFile open(AbstractFile file, int mode, int lockType, ConnectionInfo properties,
			int blockSize) throws SQLException {
		if (file instanceof LocalFile)
			return new RafFileHandle(file.getAbsolutePath(), (LocalFile) file, mode, 1);
		throw ConversionErrors.create("Failed to open " + file.getPath() + ": it is not a local file.", 393216);
	}
}
