package com.valsalia.concurrent;

import java.io.File;

/**
 * A file or directory of a database: a table file, its index and memo files, or the directory
 * that holds them. The file type tells which kind of Paradox file it is (see ParadoxHeader).
 */
public class VirtualFile {
	private final File file;
	private int fileType;

	public VirtualFile(File file) {
		this.file = file.getAbsoluteFile();
	}

	public VirtualFile(String path) {
		this(new File(path));
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return file.getPath();
	}

	/** The directory path with a trailing separator, which names of files below it start with. */
	public String getPathPrefix() {
		File dir = file.isDirectory() ? file : file.getParentFile();
		return dir == null ? null : dir.getPath() + File.separator;
	}

	public String getLocation() {
		return file.getPath();
	}

	/** The name with its extension. */
	public String getName() {
		return file.getName();
	}

	/** The name without its extension. */
	public String getTableName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The extension, or null for a name without one. */
	public String getExtension() {
		String name = file.getName();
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

	/** Whether the file exists and can be read. */
	public boolean isAccessible() {
		return file.isFile() && file.canRead();
	}

	/** Whether the file exists and holds something. */
	public boolean isValid() {
		return file.isFile() && file.length() > 0;
	}

	public boolean canWrite() {
		return file.canWrite();
	}

	/** Length of a file; a directory has none. */
	public long length() {
		return file.isFile() ? file.length() : 0L;
	}

	public boolean delete() {
		return file.delete();
	}

	public VirtualFile getParent() {
		File parent = file.getParentFile();
		return parent == null ? null : new VirtualFile(parent);
	}

	public VirtualFile getChild(String name) {
		return new VirtualFile(new File(file, name));
	}

	/** Names of the files and directories in this directory, or null when it can't be listed. */
	public String[] list() {
		return file.list();
	}

	private File directory() {
		return file.isDirectory() ? file : file.getParentFile();
	}

	/**
	 * A file named by name: absolute as it is, else in this directory, or beside this file.
	 */
	public VirtualFile resolve(String name) {
		File f = new File(name);
		if (!f.isAbsolute()) {
			f = new File(directory(), name);
		}
		return new VirtualFile(f);
	}

	/**
	 * As resolve(name), with the extension added when the name has none; an existing file whose
	 * name differs only in case is found too (orders finds ORDERS.DB). An empty name is this file
	 * itself.
	 */
	public VirtualFile resolve(String name, String extension) {
		if (name == null || name.length() == 0) {
			return this;
		}
		VirtualFile f = resolve(name);
		if (f.getExtension() == null && extension != null && extension.length() > 0) {
			return f.sibling(f.getName(), extension);
		}
		return f.exists() ? f : f.sibling(f.getName(), null);
	}

	public VirtualFile resolveWithExtension(String name, String extension) {
		return resolve(name, extension);
	}

	/**
	 * This file's name with another extension, in the case of the existing file when one exists:
	 * orders.db with "px" finds ORDERS.PX or orders.px.
	 */
	public VirtualFile withExtension(String extension) {
		return sibling(getTableName(), extension);
	}

	/** The file name.extension beside this file, matched ignoring case when it exists. */
	public VirtualFile sibling(String name, String extension) {
		File dir = file.getParentFile();
		String wanted = extension == null ? name : name + "." + extension;
		String[] names = dir == null ? null : dir.list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase(wanted)) {
					return new VirtualFile(new File(dir, names[i]));
				}
			}
		}
		return new VirtualFile(new File(dir, wanted));
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public boolean equals(Object o) {
		return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
	}

	public int hashCode() {
		return file.hashCode();
	}

	public String toString() {
		return file.getPath();
	}
}
