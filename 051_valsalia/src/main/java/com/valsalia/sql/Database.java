package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.global.OpenOptions;
import com.valsalia.sql.common.ObjectId;

import java.io.File;

/**
 * A database over the files of one directory: the options its files are opened with and the
 * access mode its file checks and locks use.
 */
public abstract class Database {
	private final OpenOptions options;
	private final int accessMode;

	protected Database(OpenOptions options, int accessMode) {
		this.options = options;
		this.accessMode = accessMode;
	}

	public OpenOptions getOptions() {
		return options;
	}

	public int getAccessMode() {
		return accessMode;
	}

	/**
	 * The file of a database object: named after the object, with the given extension, in the
	 * object's catalog (taken relative to directory when it is not absolute) or else in directory.
	 * lowerCase and tryDifferentExtension are handed to DbFile.
	 */
	public static DbFile resolveFile(Database database, File directory, ObjectId id, boolean lowerCase,
			String extension, boolean tryDifferentExtension) {
		File dir = directory;
		if (id.getCatalog() != null) {
			File catalog = new File(id.getCatalog());
			dir = catalog.isAbsolute() || dir == null ? catalog : new File(dir, id.getCatalog());
		}
		return new DbFile(dir, id.getName(), lowerCase, extension, tryDifferentExtension);
	}
}
