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

	/** name without the double quotes around it ("" inside stands for one quote); null stays null. */
	protected static String unquote(String name) {
		if (name != null && name.length() >= 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"')
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		return name;
	}

	/**
	 * Whether name matches a metadata search pattern, case aside: % stands for any run of
	 * characters, _ for any one; a null pattern matches every name.
	 */
	protected static boolean matchesPattern(String name, String pattern) {
		if (pattern == null)
			return true;
		return matchesFrom(name.toUpperCase(), 0, pattern.toUpperCase(), 0);
	}

	private static boolean matchesFrom(String name, int n, String pattern, int p) {
		for (; p < pattern.length(); p++, n++) {
			char c = pattern.charAt(p);
			if (c == '%') {
				for (int rest = n; rest <= name.length(); rest++) {
					if (matchesFrom(name, rest, pattern, p + 1))
						return true;
				}
				return false;
			}
			if (n >= name.length() || (c != '_' && c != name.charAt(n)))
				return false;
		}
		return n == name.length();
	}
}
