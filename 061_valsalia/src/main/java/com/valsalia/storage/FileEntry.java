package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

/**
 * An entry of the storage layer: a file or directory under a database's root, an entry of an
 * archive, a compressed file or a file in memory. Written from its callers (StorageFactory, the
 * connection and the text database); the entry on disk is RootFileEntry.
 */
public abstract class FileEntry {

	/** The database settings the entry was opened with. */
	protected DatabaseConfig config;

	/** An entry whose settings its subclass sets once it knows them (an archived entry's). */
	protected FileEntry() {
	}

	protected FileEntry(DatabaseConfig config) {
		this.config = config;
	}

	public DatabaseConfig getConfig() {
		return config;
	}

	/**
	 * The kind of storage a name gives: 1 for a file in memory (a name starting with _memory_),
	 * a compressed file by its suffix (2 zip, 3 jar, 4 gz, 5 tar, tgz or tar.gz), 0 for a file on
	 * disk.
	 */
	public static int typeOf(String storageName) {
		if (storageName != null && storageName.regionMatches(true, 0, "_memory_", 0, "_memory_".length())) {
			return 1;
		}
		if (hasCompressedSuffix(storageName)) {
			String lower = storageName.toLowerCase(java.util.Locale.ROOT);
			if (lower.endsWith(".zip"))
				return 2;
			if (lower.endsWith(".jar"))
				return 3;
			return lower.endsWith(".gz") && !lower.endsWith(".tar.gz") ? 4 : 5;
		}
		return 0;
	}

	/**
	 * The length of the root a path starts with ("/" or a drive on disk, _memory_ for a file in
	 * memory), or -1 for a path with none, which the connection puts under its catalog.
	 */
	public static int findRootPrefix(String path) {
		if (typeOf(path) == 1)
			return "_memory_".length();
		try {
			java.nio.file.Path root = java.nio.file.Paths.get(path).getRoot();
			return root == null ? -1 : root.toString().length();
		} catch (java.nio.file.InvalidPathException e) {
			return -1;
		}
	}

	/**
	 * Whether the name ends with a compressed file's suffix (zip, jar, gz, tgz, tar), the only
	 * database files the connection creates and drops whole.
	 */
	public static boolean hasCompressedSuffix(String name) {
		if (name == null)
			return false;
		String lower = name.toLowerCase(java.util.Locale.ROOT);
		return lower.endsWith(".zip") || lower.endsWith(".jar") || lower.endsWith(".gz") || lower.endsWith(".tgz")
				|| lower.endsWith(".tar");
	}

	/**
	 * A new temporary file beside this entry, named from the prefix with the type as its
	 * extension (SharedTextTable packs a table into one): in memory here, on disk beside a file on disk.
	 */
	public FileEntry createTempSibling(String prefix, String type) throws SQLException {
		return MemoryEntry.create(false, prefix, type, config);
	}

	/** The kind of entry: -1 missing, 1 file, 2 directory, 3 neither (a device or the like). */
	protected abstract int getEntryType();

	public abstract String getPath();

	/** The last name of the path. */
	public String getName() {
		String path = getPath();
		int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return path.substring(p + 1);
	}

	public boolean exists() {
		return getEntryType() != -1;
	}

	public boolean isFile() {
		return getEntryType() == 1;
	}

	public boolean isDirectory() {
		return getEntryType() == 2;
	}

	/** Whether the entry holds other entries (a directory). */
	public boolean isContainer() {
		return isDirectory();
	}

	/** Whether the entry can't be reached: it doesn't exist or can't be accessed. */
	public boolean isUnreachable() {
		return !exists();
	}

	public boolean isWritable() {
		return false;
	}

	public abstract long getLength();

	public abstract FileEntry getParent() throws SQLException;

	/** The entry of the name (with the extension type, if given) under this one. */
	public abstract FileEntry getChild(String name, String type) throws SQLException;

	public FileEntry getChild(String name) throws SQLException {
		return getChild(name, null);
	}

	/** The entry of the name (with the extension type, if given) beside this one. */
	public abstract FileEntry getSibling(String name, String type) throws SQLException;

	public abstract String[] list() throws SQLException;

	public abstract boolean delete() throws SQLException;

	/** Makes the directory of this entry. */
	public abstract boolean mkdir() throws SQLException;

	public abstract boolean renameTo(FileEntry dest) throws SQLException;

	/** The extension of the name (after its last dot), or null. */
	public String getExtension() {
		String name = getName();
		int p = name == null ? -1 : name.lastIndexOf('.');
		return p < 0 || p == name.length() - 1 ? null : name.substring(p + 1);
	}

	/** The name without its extension: the name of the table the file holds. */
	public String getTableName() {
		String name = getName();
		int p = name.lastIndexOf('.');
		return p < 0 ? name : name.substring(0, p);
	}

	/** The entry of the name beside this one, in the same directory. */
	public FileEntry resolve(String name) throws SQLException {
		return getSibling(name, null);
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

	/**
	 * Whether the entry is locked with unwritten bytes of its own: an entry holds none, as its
	 * writers write through to the storage, so it is never dirty and flush has nothing to write.
	 */
	public boolean isLocked() {
		return false;
	}

	public boolean isDirty() {
		return false;
	}

	public void flush() throws SQLException {
	}

	/** The archive the entry is stored in, null for an entry outside any archive. */
	public FileEntry getArchive() {
		return null;
	}

	/** Whether the entry is the other one or holds it; an entry outside an archive holds none. */
	public boolean equalsEntry(FileEntry other) {
		return equals(other);
	}

	/** Whether the entry's file is gone, so content read from it must be read again. */
	public boolean isStale() {
		return !exists();
	}
}
