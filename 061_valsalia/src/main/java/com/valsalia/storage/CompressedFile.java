/*
 * Represents one entry inside an archive as a read-only FileEntry. It is built from a parent (the
 * archive or a folder in it), an ArchiveEntry and a slash-separated path within the archive.
 * Identity and full path come from the archive plus that path, and paths are compared ignoring
 * case through FileSystemBase. Content is resolved from the archive by entry.index when first
 * needed and is kept in entry.content. Navigation goes through FileEntries lookups relative to the
 * archive, and calls that would change the archive throw.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * For Compressed FileEntry
 */
class CompressedFile extends FileEntry {

	ArchiveEntry entry;

	String path;

	DatabaseConfig header;

	public int hashCode() {
		return 31 * getArchive().hashCode() + path.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof CompressedFile) {
			return getArchive().equals(((CompressedFile) obj).getArchive())
					&& FileSystemBase.pathEquals(path, ((CompressedFile) obj).path);
		} else
			return super.equals(obj);
	}

	public boolean equalsEntry(FileEntry obj) {
		if (this == obj)
			return true;
		if (obj instanceof CompressedFile) {
			// Matches any entry in the same archive whose path starts with this one, ignoring
			// case, so an entry at "a" matches one at "a/b.txt".
			return getArchive().equals(obj.getArchive())
					&& FileSystemBase.pathStartsWith(((CompressedFile) obj).path, path);
		} else
			return super.equalsEntry(obj);
	}

	/**
	 * getPath
	 *
	 * @return String
	 */
	public String getPath() {
		// For example, archive path "/data/x.zip" and inner path "d/t.dat" give
		// "/data/x.zip/d/t.dat".
		return new StringBuffer().append(getArchive().getPath()).append('/').append(path).toString();
	}

	/** The archive or archived folder the entry stands in. */
	private FileEntry parent;

	private void setParent(FileEntry parent) {
		this.parent = parent;
	}

	/** The archive the entry is stored in: its folder's archive, or the archive it stands in. */
	public FileEntry getArchive() {
		// When the parent reports no archive of its own, the parent is taken to be the archive.
		FileEntry archive = parent.getArchive();
		return archive != null ? archive : parent;
	}

	/** The entry's settings are its archive's (header); its short name and text are not kept. */
	private static void init(CompressedFile file, String name, String buffer, DatabaseConfig header) {
		file.header = header;
		file.config = header;
	}

	protected CompressedFile(FileEntry parent, ArchiveEntry entry, String path,
			String buffer) {
		// The parent is set first because getArchive, which every path and lookup method uses,
		// dereferences it.
		setParent(parent);
		this.entry = entry;
		this.path = path;

		// strip parent path to gen short name
		String partName = path;
        if (partName != null) {
            // Keeps the last segment only, so "d/t.dat" becomes "t.dat"; init receives it but does
            // not store it.
            int sepIndex = partName.lastIndexOf('/');
            if (sepIndex >= 0)
            	partName = partName.substring(sepIndex + 1);
        }

        init(this, partName, buffer, parent.getConfig());
	}

	/**
	 * resolveContent
	 *
	 * @return FileEntry
	 */
	protected FileEntry resolveContent() throws SQLException {
		// A null entry means the path was not found in the archive, so resolving throws instead of
		// returning null.
		if (entry == null) {
			throw SQLState.SQLException(new StringBuffer().append(path).append(" doesn't exist in ")
					.append(getArchive()).toString(), 270336);
		}
		// Content is resolved once and then reused. Only a RootFileEntry that reports itself stale
		// is resolved again.
		if (entry.content == null
				|| (entry.content instanceof RootFileEntry && entry.content.isStale())) // need update
			entry.content = FileEntries.resolve(getArchive(), entry.index);
		return entry.content;
	}

	/**
	 * openStream
	 *
	 * @return InputStream
	 */
	protected InputStream openStream() throws SQLException {
		resolveContent();
		try {
			// After resolveContent, the content is either a RootFileEntry, read as a plain file,
			// or is cast to CompressedContent, whose DataSource is wrapped in a stream.
			if (entry.content instanceof RootFileEntry)
				return new FileInputStream(((RootFileEntry) entry.content).getFile());
			else {
				DataSource ds = ((CompressedContent) entry.content).getSource();
				return new FileDataInputStream(ds);
			}
		} catch (IOException e) {
			throw SQLState.SQLException(null, e, 393216);
		}
	}

	/**
	 * getLength
	 *
	 * @return long
	 */
	public long getLength() {
		// Length is 0 until the content has been resolved, because getLength does not resolve it
		// itself.
		if (entry.content == null)
			return 0;
		return entry.content.getLength();
	}

	/**
	 * getOffset
	 *
	 * @return long
	 */
	public long getOffset() {
		return 0;
	}

	/**
	 * isDirectory
	 *
	 * @return boolean
	 */
	public boolean isDirectory() {
		return false;
	}

	/**
	 * getEntryType
	 *
	 * @return int
	 */
	protected int getEntryType() {
		if (entry != null)
			return entry.getType();
		return -1;
	}

	/**
	 * list
	 *
	 * @return String[]
	 */
	public String[] list() throws SQLException {
		// Only entries of type 2 list children, taken from the archive's listing under this path;
		// every other type returns null.
		if (getEntryType() == 2)
			return FileEntries.listNames(getArchive(), path);
		return null;
	}

	public FileEntry getChild(String name, String type) throws SQLException {
		return FileEntries.lookup(this, name, type);
	}

	public FileEntry getParent() throws SQLException {
		// For the path "a/b/c", the parent is looked up as "a/b". A path with no slash, or with a
		// slash only at index 0, maps to the archive itself.
		int pos = path.lastIndexOf('/');
		if (pos > 0)
			return FileEntries.lookup(getArchive(), path.substring(0, pos), null);
		else
			return getArchive(); // root
	}

	public FileEntry getSibling(String name, String type) throws SQLException {
		int pos = path.lastIndexOf('/');
		// A sibling is found by replacing the last segment: "a/b" with the name "c" looks up
		// "a/c". For a top-level entry, the name is looked up on its own.
		if (pos > 0)
			return FileEntries.lookup(getArchive(), new StringBuffer().append(path.substring(0, pos))
					.append('/').append(name).toString(), type);
		else
			return FileEntries.lookup(getArchive(), name, type); // root
	}

	public FileEntry createChild(String name, String type) throws SQLException {
		throw SQLState.SQLException("Compress file is readonly now", 40960);

	}

	public boolean delete() throws SQLException {
		throw SQLState.SQLException("Compress file is readonly now", 40960);
	}

	public boolean mkdir() throws SQLException {
		throw SQLState.SQLException("Compress file is readonly now", 40960);
	}

	public boolean renameTo(FileEntry dest) throws SQLException {
		throw SQLState.SQLException("Compress file is readonly now", 40960);
	}

}
