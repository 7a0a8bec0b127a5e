package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * A table, index or lock file, or a folder of them. Names of companion files are matched without
 * case, as the Paradox engine writes them in either case.
 */
public class DbFile {
	protected final File file;
	private int fileType;

	public DbFile(File file) {
		this.file = file;
	}

	public DbFile(String path) {
		this(new File(path));
	}

	public File getFile() {
		return file;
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

	public long length() {
		return file.length();
	}

	public String getName() {
		return file.getName();
	}

	/** The name without its extension. */
	public String getBaseName() {
		String n = file.getName();
		int dot = n.lastIndexOf('.');
		return dot < 0 ? n : n.substring(0, dot);
	}

	/** The extension, or null. */
	public String getExtension() {
		String n = file.getName();
		int dot = n.lastIndexOf('.');
		return dot < 0 ? null : n.substring(dot + 1);
	}

	/** The name a table file is listed under: its name without the extension. */
	public String getTableName() {
		return getBaseName();
	}

	public DbFile getParent() {
		File p = file.getAbsoluteFile().getParentFile();
		return p == null ? null : new DbFile(p);
	}

	/** The entry name of this folder, found without case when one exists. */
	public DbFile getChild(String name) {
		return new DbFile(new File(file, existingName(file, name)));
	}

	/** The file name.extension of this folder. */
	public DbFile getTableFile(String name, String extension) {
		if (name != null && name.toLowerCase().endsWith("." + extension.toLowerCase()))
			return getChild(name);
		return getChild(name + "." + extension);
	}

	/** The file of this folder beside this one with the given name. */
	public DbFile resolveSibling(String name) {
		DbFile parent = getParent();
		return parent == null ? new DbFile(name) : parent.getChild(name);
	}

	/** The companion file with this file's base name and the given extension. */
	public DbFile withExtension(String extension) {
		return resolveSibling(getBaseName() + "." + extension);
	}

	/** The entry name of this folder, or this file itself for an empty name. */
	public DbFile resolve(String name, String extension) {
		if (name == null || name.length() == 0)
			return this;
		return getChild(name);
	}

	/** A new file in this file's folder whose name starts with prefix. */
	public DbFile createTemp(String prefix, String extension) throws SQLException {
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			return new DbFile(File.createTempFile(prefix, extension == null ? null : "." + extension, dir));
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to create a temporary file beside " + file + ": " + e, 393216);
		}
	}

	public boolean delete() {
		return file.delete();
	}

	public boolean renameTo(DbFile target) {
		return file.renameTo(target.file);
	}

	/** A file that holds something to open. */
	public boolean isValid() {
		return file.isFile() && file.length() > 0;
	}

	/** The Paradox file type that this file is expected to hold (0 for a table). */
	public int getFileType() {
		return fileType;
	}

	public void setFileType(int type) {
		this.fileType = type;
	}

	public String[] list() {
		return file.list();
	}

	private static String existingName(File dir, String name) {
		if (new File(dir, name).exists())
			return name;
		String[] names = dir.list();
		if (names != null) {
			for (String n : names) {
				if (n.equalsIgnoreCase(name))
					return n;
			}
		}
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DbFile && ((DbFile) o).file.getAbsoluteFile().equals(file.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		return file.getAbsoluteFile().hashCode();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
