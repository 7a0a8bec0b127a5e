package com.valsalia.concurrent;

import com.valsalia.global.ConversionErrors;

import java.io.File;
import java.sql.SQLException;

/**
 * Opens the file a database or its lock file is read and written through (SharedAccessDatabase): a
 * local file through RafFileHandle in the access mode given (1 and 3 read-write, others as
 * RafFileHandle maps them), and the file a connection's path names. Written from SharedAccessDatabase
 * and AbstractConnection (which named it FileStreams), and AccessDatabaseMetaData (FileManager).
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

	/** A file the connection opens for itself (its view file, a new database, a text file). */
	public static ConcurrentFile open(AbstractFile file, int mode, int flags, ConnectionInfo properties)
			throws SQLException {
		return open(file, mode, flags, properties, 0);
	}

	/** Makes the directory a new file is to be written in (AccessDatabaseMetaData.createDatabase). */
	public static void prepare(AbstractFile file, Object owner, int timeout, ConnectionInfo properties)
			throws SQLException {
		AbstractFile parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
	}

	/** The file or directory a connection's path names (AbstractConnection.applyConfig). */
	public static AbstractFile resolvePath(String path, ConnectionInfo properties) {
		return new LocalFile(new File(path), properties);
	}
}
