package com.valsalia.f;

import java.io.File;

/**
 * Resolves table names in a directory.
 */
public class TableFileResolver {
	private final File directory;

	public TableFileResolver(File directory) {
		this.directory = directory;
	}

	/**
	 * The file of table name: name itself when it has an extension, else name.extension, in the
	 * case the directory holds (upper or lower).
	 */
	public TableFile resolve(String name, String extension) {
		if (name.lastIndexOf('.') > Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))) {
			return new TableFile(directory, name);
		}
		TableFile file = new TableFile(directory, name + "." + extension.toUpperCase());
		if (!file.isPresent()) {
			TableFile lower = new TableFile(directory, name + "." + extension.toLowerCase());
			if (lower.isPresent()) {
				return lower;
			}
		}
		return file;
	}
}
