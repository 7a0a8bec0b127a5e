package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file or directory a connection names: its root (ConnectionInfo.rootDir), the database files
 * and tables under it, and the files beside them. A subclass gives the storage (LocalFile a local
 * disk, VirtualFile memory); the names, the type tests and the lookups of children and siblings
 * are built here on its primitives. Written from AbstractConnection, SharedAccessDatabase,
 * AccessDatabaseMetaData, ObjectResolver and VirtualFile.
 */
public abstract class AbstractFile {

	public abstract String getAbsolutePath();

	protected abstract InputStream getInputStream() throws SQLException;

	protected abstract OutputStream getOutputStream() throws SQLException;

	public abstract long length();

	public abstract long lastModified();

	public abstract boolean isWritable();

	/** 1 a file, 2 a directory, 4 not present. */
	protected abstract int getFileType() throws SQLException;

	/** The names in a directory; null for anything else. */
	public abstract String[] listChildren() throws SQLException;

	/** The file of that name under this directory, the suffix appended when it hasn't it yet. */
	public abstract AbstractFile resolve(String fileName, String suffix) throws SQLException;

	public abstract AbstractFile getParentFile() throws SQLException;

	/** The file of that name in this file's directory. */
	public abstract AbstractFile resolveSibling(String fileName, String suffix) throws SQLException;

	public abstract AbstractFile createTempFile(String prefix, String suffix) throws SQLException;

	protected abstract boolean deleteFile() throws SQLException;

	public abstract boolean mkdirs() throws SQLException;

	public boolean renameTo(AbstractFile target) throws SQLException {
		return true;
	}

	public boolean isSameFile(AbstractFile anotherFile) {
		return this == anotherFile || anotherFile != null && getAbsolutePath().equals(anotherFile.getAbsolutePath());
	}

	/** Whether the file is on this machine's disks. */
	public boolean isLocal() {
		return false;
	}

	public String getPath() {
		return getAbsolutePath();
	}

	/**
	 * The catalog a connection on the file's directory names the file by (SharedAccessDatabase sets it
	 * on the connections it opens on a database other than the root): its name in that directory.
	 */
	public String getCatalogName() {
		return getName();
	}

	/**
	 * The length of the pages the file is worked in: 4 KB, the block size a database opens its file
	 * with (SharedAccessDatabase locks the first two pages).
	 */
	public int getPageLength() {
		return 4096;
	}

	/** The key open databases of this file are cached under. */
	public String getKeyPrefix() {
		return getAbsolutePath();
	}

	/** The last segment of the path. */
	public String getName() {
		String path = getAbsolutePath();
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/** The name after its last dot, or null when it has none. */
	public String getSuffix() {
		String name = getName();
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(i + 1) : null;
	}

	/** The name without its suffix. */
	public String getBaseName() {
		String name = getName();
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(0, i) : name;
	}

	public boolean exists() throws SQLException {
		return getFileType() != 4;
	}

	public boolean isFile() throws SQLException {
		return (getFileType() & 1) != 0;
	}

	public boolean isDirectory() throws SQLException {
		return (getFileType() & 2) != 0;
	}

	public boolean canRead() throws SQLException {
		return isFile();
	}

	public boolean delete() throws SQLException {
		return deleteFile();
	}

	public AbstractFile getChild(String fileName) throws SQLException {
		return resolve(fileName, null);
	}

	public AbstractFile getFile(String fileName, String suffix) throws SQLException {
		return resolve(fileName, suffix);
	}

	/** The file beside this one with the same base name and another suffix. */
	public AbstractFile changeExtension(String suffix) throws SQLException {
		return resolveSibling(getBaseName(), suffix);
	}

	/** Whether the file lies under this directory. */
	public boolean contains(AbstractFile file) {
		String dir = getAbsolutePath();
		String path = file.getAbsolutePath();
		return path.length() > dir.length() + 1 && path.startsWith(dir)
				&& (path.charAt(dir.length()) == '/' || path.charAt(dir.length()) == '\\');
	}

	/** Whether the name's suffix is one of the suffixes, case ignored. */
	public static boolean hasExtension(String[] suffixes, String fileName) {
		int i = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (suffixes != null && i >= 0) {
			for (int j = 0; j < suffixes.length; j++) {
				if (suffixes[j] != null && suffixes[j].equalsIgnoreCase(fileName.substring(i + 1)))
					return true;
			}
		}
		return false;
	}

	/** The suffixes of the compressed files (archives) a connection may create and drop as databases. */
	private static final String[] COMPRESSED_SUFFIXES = {"zip", "jar", "gz", "tar", "bz2", "tgz"};

	/** Whether the name ends with a compressed-file suffix (AbstractConnection.dropDatabase). */
	public static boolean hasCompressedSuffix(String fileName) {
		return hasExtension(COMPRESSED_SUFFIXES, fileName);
	}

	/** Whether the name is an SMB URL, which the remote file layer opens. */
	public static boolean isRemotePath(String fileName) {
		return fileName != null && fileName.regionMatches(true, 0, "smb://", 0, 6);
	}

	/**
	 * Where the root of a path ends: 0 for a path that starts at a separator, the colon of a drive
	 * or URL, and -1 for a path with no root of its own.
	 */
	public static int indexOfCatalog(String path) {
		if (path.startsWith("/") || path.startsWith("\\"))
			return 0;
		int i = path.indexOf(':');
		int s = path.indexOf('/');
		return i > 0 && (s < 0 || s > i) ? i : -1;
	}
}
