package com.valsalia.f;

import java.io.File;

/**
 * Resolves table names in a directory.
 */
public class aq {
	private final File directory;

	public aq(File directory) {
		this.directory = directory;
	}

	/**
	 * The file of table name: name itself when it has an extension, else name.extension, in the
	 * case the directory holds (upper or lower).
	 */
	public ar do__2(String name, String extension) {
		if (name.lastIndexOf('.') > Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))) {
			return new ar(directory, name);
		}
		ar file = new ar(directory, name + "." + extension.toUpperCase());
		if (!file.e()) {
			ar lower = new ar(directory, name + "." + extension.toLowerCase());
			if (lower.e()) {
				return lower;
			}
		}
		return file;
	}
}
