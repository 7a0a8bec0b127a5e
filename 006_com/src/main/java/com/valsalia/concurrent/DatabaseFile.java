package com.valsalia.concurrent;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A file or directory the engine keeps tables in, named by a path with '/' separators: its name,
 * extension and location, and the work each kind of file (in memory, local, remote) does its own
 * way. Its access bits tell what it is: 1 a file, 2 a directory, 4 nothing there yet.
 */
public abstract class DatabaseFile {
	/** The last segment of the path, as given. */
	protected String name;
	protected String extension;
	protected ConnectionConfig config;

	protected static void attach(DatabaseFile file, String name, String extension, ConnectionConfig config) {
		file.name = name;
		file.extension = extension;
		file.config = config;
	}

	public ConnectionConfig getConfig() {
		return config;
	}

	public String getName() {
		return name;
	}

	/** The extension given, or else the one the name ends with; null when there is none. */
	public String getExtension() {
		if (extension != null && extension.length() > 0)
			return extension;
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : null;
	}

	/** The name without its extension. */
	public String getBaseName() {
		String ext = getExtension();
		if (name != null && ext != null && name.toLowerCase().endsWith("." + ext.toLowerCase()))
			return name.substring(0, name.length() - ext.length() - 1);
		return name;
	}

	/** Where the file is, the same text for every instance of one file. */
	public abstract String getLocation();

	public String getPath() {
		return getLocation();
	}

	/** Where the file is, as messages show it (a remote file's without its password). */
	public String getDisplayPath() {
		return getLocation();
	}

	/** The key of this file in the engine's caches. */
	public String getKey() {
		return getLocation();
	}

	public abstract boolean sameLocation(DatabaseFile other);

	protected abstract int getAccessFlags() throws SQLException;

	public boolean isFile() throws SQLException {
		return (getAccessFlags() & 1) != 0;
	}

	public boolean isDirectory() throws SQLException {
		return (getAccessFlags() & 2) != 0;
	}

	public boolean exists() throws SQLException {
		return (getAccessFlags() & 4) == 0;
	}

	public abstract long getSize();

	/**
	 * The time the file last changed, in milliseconds, as java.io.File gives it; 0 for a kind of
	 * file that keeps no time.
	 */
	public long lastModified() {
		return 0L;
	}

	/** The names of a directory's children; null for anything else. */
	public abstract String[] list() throws SQLException;

	public abstract DatabaseFile resolve(String path, String extension) throws SQLException;

	public abstract DatabaseFile resolveSibling(String path, String extension) throws SQLException;

	public abstract DatabaseFile getParent() throws SQLException;

	public abstract DatabaseFile createTempFile(String prefix, String suffix) throws SQLException;

	public abstract boolean mkdirs() throws SQLException;

	protected abstract boolean delete() throws SQLException;

	protected abstract InputStream openInputStream() throws SQLException;

	protected abstract OutputStream openOutputStream() throws SQLException;

	/** Deletes the file; false when it can't be, as a directory that still has children. */
	public boolean drop() throws SQLException {
		return delete();
	}

	/** The child of that name, matched ignoring case when a child so named exists. */
	public DatabaseFile childIgnoreCase(String childName) throws SQLException {
		String[] children = list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].equalsIgnoreCase(childName))
					return resolve(children[i], null);
			}
		}
		return resolve(childName, null);
	}

	/** Whether other lies inside this directory, at any depth. */
	public boolean contains(DatabaseFile other) {
		String dir = getLocation();
		String path = other.getLocation();
		if (dir == null || path == null || path.length() <= dir.length() || !path.startsWith(dir))
			return false;
		char c = path.charAt(dir.length());
		return c == '/' || c == '\\' || dir.endsWith("/") || dir.endsWith("\\");
	}

	/** The file beside this one with the same base name and another extension. */
	public DatabaseFile withExtension(String ext) throws SQLException {
		return resolveSibling(getBaseName(), ext);
	}

	/** This file now stands for other's name; each kind of file moves its own content first. */
	public boolean renameTo(DatabaseFile other) throws SQLException {
		this.name = other.name;
		this.extension = other.extension;
		return true;
	}

	public String toString() {
		return getLocation();
	}

	/** Whether the file name's extension is one of the given ones, ignoring case. */
	public static boolean hasExtension(String[] extensions, String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot < 0 || extensions == null)
			return false;
		String ext = fileName.substring(dot + 1);
		for (int i = 0; i < extensions.length; i++) {
			if (ext.equalsIgnoreCase(extensions[i]))
				return true;
		}
		return false;
	}

	/** The suffixes of the compressed files a database may be kept in. */
	private static final String[] DATABASE_SUFFIXES = { "ZIP", "JAR", "GZ", "TAR", "BZ2", "TGZ" };

	/**
	 * Whether a name is that of a compressed database file, the only databases CREATE and DROP
	 * DATABASE make and remove (the sibling release's archive suffixes).
	 */
	public static boolean hasDatabaseSuffix(String name) {
		return hasExtension(DATABASE_SUFFIXES, name);
	}

	/** The prefixes of the paths schemeOf tells apart, at the index it gives for each. */
	private static final String[] SCHEMES = { "file:", "_memory_/", "sftp://", "http://", "https://", "ftp://", "smb://" };

	/**
	 * The scheme a path starts with, ignoring case: 0 file:, 1 the in-memory root _memory_/, 2
	 * sftp, 3 http, 4 https, 5 ftp, 6 smb (the remote ones, as FtpFile.open takes them), -1 none.
	 */
	public static int schemeOf(String path) {
		for (int i = 0; path != null && i < SCHEMES.length; i++) {
			if (path.regionMatches(true, 0, SCHEMES[i], 0, SCHEMES[i].length()))
				return i;
		}
		return -1;
	}

	/**
	 * The length of a path's leading part that names a compressed database file, the position of
	 * the '/' after its suffix, as "db.zip" in "db.zip/t.dbf"; -1 when no such part is followed by
	 * a '/' (or for no path).
	 */
	public static int rootLength(String path) {
		int end = -1;
		if (path == null)
			return end;
		String lower = path.toLowerCase();
		for (int i = 0; i < DATABASE_SUFFIXES.length; i++) {
			int k = lower.indexOf('.' + DATABASE_SUFFIXES[i].toLowerCase() + '/');
			if (k >= 0 && (end < 0 || k + DATABASE_SUFFIXES[i].length() + 1 < end))
				end = k + DATABASE_SUFFIXES[i].length() + 1;
		}
		return end;
	}

	/** Whether a path names a remote file: sftp, http, https, ftp or smb. */
	public static boolean isRemote(String path) {
		return schemeOf(path) >= 2;
	}

	/**
	 * The length of a path's root: its scheme, a leading '/' or '\', or a drive as "C:\"; -1 for
	 * a relative path, which callers take under the current catalog.
	 */
	public static int rootIndex(String path) {
		int scheme = schemeOf(path);
		if (scheme >= 0)
			return SCHEMES[scheme].length();
		if (path.startsWith("/") || path.startsWith("\\"))
			return 1;
		if (path.length() > 2 && path.charAt(1) == ':' && indexOfSeparator(path) == 2)
			return 3;
		return -1;
	}

	/** The position of the first '/' or '\', or -1 when the name has none. */
	public static int indexOfSeparator(String path) {
		int slash = path.indexOf('/');
		int backslash = path.indexOf('\\');
		if (slash < 0)
			return backslash;
		return backslash < 0 ? slash : Math.min(slash, backslash);
	}
}
