package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * An entry of the storage layer: a file or directory under a database's root, an entry of an
 * archive, a compressed file or a file in memory. Written from its callers (StorageFactory, the
 * connection and the text database); the entry on disk is RootFileEntry.
 */
public abstract class FileEntry {

	/** The database settings the entry was opened with. */
	protected DatabaseConfig config;

	protected FileEntry(DatabaseConfig config) {
		this.config = config;
	}

	public DatabaseConfig getConfig() {
		return config;
	}

	/**
	 * The kind of storage a name gives: 1 for a file in memory (a name starting with _memory_),
	 * 0 for a file on disk.
	 */
	public static int typeOf(String storageName) {
		if (storageName != null && storageName.regionMatches(true, 0, "_memory_", 0, "_memory_".length())) {
			return 1;
		}
		return 0;
	}

	public abstract File getFile() throws SQLException;

	public abstract String getName();

	public abstract String getPath();

	public abstract boolean exists();

	public abstract boolean isFile();

	public abstract boolean isDirectory();

	/** Whether the entry holds other entries (a directory). */
	public boolean isContainer() {
		return isDirectory();
	}

	/** Whether the entry can't be reached: it doesn't exist or can't be accessed. */
	public boolean isUnreachable() {
		return !exists();
	}

	public abstract boolean isWritable();

	public abstract long length();

	public abstract FileEntry getParent() throws SQLException;

	/** The entry of the name under this one. */
	public abstract FileEntry getChild(String name) throws SQLException;

	public abstract String[] list() throws SQLException;

	public abstract boolean delete() throws SQLException;

	public abstract boolean mkdirs() throws SQLException;

	public abstract boolean renameTo(FileEntry dest) throws SQLException;

	/** The extension of the name (after its last dot), or null. */
	public String getExtension() {
		String name = getName();
		int p = name == null ? -1 : name.lastIndexOf('.');
		return p < 0 || p == name.length() - 1 ? null : name.substring(p + 1);
	}

	/** The entry of the name beside this one, in the same directory. */
	public FileEntry resolve(String name) throws SQLException {
		FileEntry parent = getParent();
		if (parent == null) {
			throw SQLState.SQLException("No directory holds " + getPath() + ".", 212992);
		}
		return parent.getChild(name);
	}

	/** The entry beside this one with the same name and another extension. */
	public FileEntry withExtension(String extension) throws SQLException {
		String name = getName();
		int p = name.lastIndexOf('.');
		return resolve((p < 0 ? name : name.substring(0, p)) + '.' + extension);
	}

	/** Whether the entry lies under this one. */
	public boolean contains(FileEntry entry) {
		String path = getPath();
		String other = entry == null ? null : entry.getPath();
		return other != null && other.length() > path.length() && other.startsWith(path)
				&& (path.endsWith(File.separator) || other.charAt(path.length()) == File.separatorChar);
	}

	public boolean equals(Object obj) {
		return obj instanceof FileEntry && getPath().equals(((FileEntry) obj).getPath());
	}

	public int hashCode() {
		return getPath().hashCode();
	}

	public String toString() {
		return getPath();
	}
}
