package com.valsalia.storage;

import java.sql.SQLException;

/**
 * The entries of an archive (in no file), written from CompressedFile, which resolves an entry's
 * content by its place, lists the names under a folder and looks an entry up by name. Archives
 * are not read in this release (see ArchiveEntry), so each stops with that error.
 */
final class FileEntries {
	private FileEntries() {
	}

	private static SQLException unsupported(FileEntry archive) {
		return com.valsalia.global.SQLState.SQLException("Not supported: " + archive
				+ " is a compressed file, and reading archives is not in this release", 0x42000);
	}

	static FileEntry resolve(FileEntry archive, int index) throws SQLException {
		throw unsupported(archive);
	}

	static String[] listNames(FileEntry archive, String path) throws SQLException {
		throw unsupported(archive);
	}

	static FileEntry lookup(FileEntry archive, String name, String type) throws SQLException {
		throw unsupported(archive);
	}
}
