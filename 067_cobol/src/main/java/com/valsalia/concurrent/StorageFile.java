package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

/**
 * A file or folder of the data. Names resolve beside a file: its siblings are the files of its
 * folder.
 */
public class StorageFile {
	protected final File file;

	public StorageFile(File file) {
		this.file = file;
	}

	public StorageFile(String path) {
		this(new File(path));
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return file.getPath();
	}

	/** The name without its extension. */
	public String getBaseName() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The extension without the dot, or null. */
	public String getExtension() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean isFile() {
		return file.isFile();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public StorageFile getParent() {
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? this : new StorageFile(parent);
	}

	public StorageFile getChild(String name) {
		return new StorageFile(new File(file, name));
	}

	/** The names in this folder, or null when it isn't one. */
	public String[] list() {
		return file.list();
	}

	/** The file of a table in this folder: its name with the extension unless it has one. */
	public StorageFile getTableFile(String table, String extension) {
		if (extension == null || table.toLowerCase().endsWith("." + extension.toLowerCase()))
			return getChild(table);
		return getChild(table + "." + extension);
	}

	/** The path resolved beside this file; an absolute path stands as it is. */
	public StorageFile resolve(String path) {
		File f = new File(path);
		if (f.isAbsolute())
			return new StorageFile(f);
		return new StorageFile(new File(getParent().file, path));
	}

	/** The file beside this one named base.extension. */
	public StorageFile siblingWithExtension(String base, String extension) {
		return resolve(extension == null ? base : base + "." + extension);
	}

	/** This file's name with another extension. */
	public StorageFile withExtension(String extension) {
		return siblingWithExtension(getBaseName(), extension);
	}

	/** A new empty file beside this one, named prefix...extension. */
	public StorageFile createTempSibling(String prefix, String extension) throws java.sql.SQLException {
		try {
			return new StorageFile(File.createTempFile(prefix, "." + extension, getParent().file));
		} catch (IOException e) {
			throw com.valsalia.global.SQLState.SQLException("Failed to create a file beside " + this + ": " + e, 393216);
		}
	}

	/** The canonical path, which names the file the same way from every connection. */
	public String getCanonicalKey() {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	public boolean delete() {
		return file.delete();
	}

	public boolean renameTo(StorageFile target) {
		return file.renameTo(target.file);
	}

	public boolean equals(Object o) {
		return o instanceof StorageFile && getCanonicalKey().equals(((StorageFile) o).getCanonicalKey());
	}

	public int hashCode() {
		return getCanonicalKey().hashCode();
	}

	public String toString() {
		return file.getPath();
	}
}
