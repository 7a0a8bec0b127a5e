package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * A database in a compressed file, zip, jar, gz, tgz or tar (in no file), written from
 * StorageFactory, which makes one for a storage name of an archive type (2 to 5) and opens one as
 * storage, and from CompressedFile, an entry inside one, which reads the entry's place in the
 * archive (index), its kind (getType, 2 for a folder) and its content once resolved. The reading
 * of archives is in no file of this release and FileEntry.typeOf gives no archive type, so no
 * storage name comes here: making or opening one stops with an error that names this gap.
 */
class ArchiveEntry extends RootFileEntry {
	/** The entry's place among the archive's entries. */
	int index;
	/** The entry's bytes once resolved: a file, or content read from the archive. */
	FileEntry content;
	private final int type;

	private ArchiveEntry(File file, int type, DatabaseConfig config) {
		super(file, config);
		this.type = type;
	}

	private static SQLException unsupported(String name) {
		return SQLState.SQLException("Not supported: " + name
				+ " is a compressed file, and reading archives is not in this release", 0x42000);
	}

	static FileEntry create(int type, String storageName, FileEntry parent, DatabaseConfig config)
			throws SQLException {
		throw unsupported(storageName);
	}

	static FileWriter open(ArchiveEntry entry, int accessMode, DatabaseConfig config) throws SQLException {
		throw unsupported(entry.getPath());
	}

	/** The kind of entry: 2 a folder, else a file of the archive's type. */
	int getType() {
		return type;
	}
}
