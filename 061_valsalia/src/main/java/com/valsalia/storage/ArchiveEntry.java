package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

/**
 * A database in a compressed file (in no file), written from StorageFactory, which makes one for
 * a storage name of an archive type (FileEntry.typeOf: 2 zip, 3 jar, 4 gz, 5 tar or tgz) and opens
 * one as storage, and from CompressedFile, an entry inside one, whose record it is: the entry's
 * place among the archive's entries (index), its kind (getType: 1 a file, 2 a folder) and its
 * bytes once read out (content). The archive itself is a folder of its entries; FileEntries
 * reads them.
 */
class ArchiveEntry extends FileEntry {
	/** The archive's file on disk. */
	private final RootFileEntry file;
	/** The entry's place among the archive's entries, -1 for the archive or a folder it implies. */
	int index = -1;
	/** The entry's bytes once read out of the archive. */
	FileEntry content;
	/** The archive's kind, as FileEntry.typeOf gives it. */
	final int kind;
	private final int type;
	/** The archive's entry names (a folder's ends with '/'), read once. */
	String[] names;

	private ArchiveEntry(File file, int kind, DatabaseConfig config) {
		super(config);
		this.file = new RootFileEntry(file, config);
		this.kind = kind;
		this.type = 2;
	}

	/** The record of an entry of the archive. */
	ArchiveEntry(ArchiveEntry archive, int index, int type) {
		super(archive.getConfig());
		this.file = archive.file;
		this.kind = archive.kind;
		this.index = index;
		this.type = type;
	}

	static FileEntry create(int type, String storageName, FileEntry parent, DatabaseConfig config) {
		File file = new File(storageName);
		try {
			file = file.getCanonicalFile();
		} catch (Exception e) {
		}
		return new ArchiveEntry(file, type, config);
	}

	/** The archive's own bytes, as a database file is written or dropped whole. */
	static FileWriter open(ArchiveEntry entry, int accessMode, DatabaseConfig config) throws SQLException {
		return new FileStorage(entry.getFile(), accessMode, config.timeout);
	}

	int getType() {
		return type;
	}

	/** The archive is a folder of its entries while its file exists. */
	protected int getEntryType() {
		return getFile().isFile() ? type : -1;
	}

	File getFile() {
		return file.getFile();
	}

	public String getPath() {
		return file.getPath();
	}

	public long getLength() {
		return file.getLength();
	}

	public FileEntry getParent() {
		return file.getParent();
	}

	public FileEntry getSibling(String name, String type) {
		return file.getSibling(name, type);
	}

	public boolean delete() throws SQLException {
		return file.delete();
	}

	public boolean mkdir() {
		return false;
	}

	public boolean renameTo(FileEntry dest) throws SQLException {
		return file.renameTo(dest);
	}

	public boolean isContainer() {
		return true;
	}

	public String[] list() throws SQLException {
		return FileEntries.listNames(this, "");
	}

	public FileEntry getChild(String name, String type) throws SQLException {
		return FileEntries.lookup(this, name, type);
	}
}
