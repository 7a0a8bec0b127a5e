package com.valsalia.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/**
 * An entry on disk. Built without a file, it is the root of a connection with no database
 * path: its children are the names as given.
 */
public class RootFileEntry extends FileEntry {

	private final File file;

	public RootFileEntry(File file, DatabaseConfig config) {
		super(config);
		this.file = file;
	}

	/** A new temporary file in the directory; deleted when the program exits if asked. */
	public static File create(String prefix, String suffix, File dir, boolean deleteOnExit) throws SQLException {
		try {
			File f = File.createTempFile(prefix == null || prefix.length() < 3 ? "TMP" + (prefix == null ? "" : prefix) : prefix,
					"." + suffix, dir);
			if (deleteOnExit) {
				f.deleteOnExit();
			}
			return f;
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), e, 393216);
		}
	}

	public FileEntry createTempSibling(String prefix, String type) throws SQLException {
		return new RootFileEntry(create(prefix, type, file.getAbsoluteFile().getParentFile(), true), config);
	}

	public File getFile() {
		return file;
	}

	/** The file opened for random access in the mode ("r" to read), as MappedTextTable maps it. */
	public RandomAccessFile openFile(String mode) throws IOException {
		return new RandomAccessFile(file, mode);
	}

	public String getPath() {
		return file == null ? "" : file.getPath();
	}

	protected int getEntryType() {
		if (file == null || !file.exists()) {
			return -1;
		}
		return file.isFile() ? 1 : file.isDirectory() ? 2 : 3;
	}

	public boolean isContainer() {
		return file == null || file.isDirectory();
	}

	public boolean isUnreachable() {
		return file != null && !file.exists();
	}

	public boolean isWritable() {
		return file != null && file.canWrite();
	}

	public long getLength() {
		return file == null ? 0 : file.length();
	}

	private static String withType(String name, String type) {
		return type == null || type.length() == 0 ? name : name + '.' + type;
	}

	public FileEntry getParent() {
		if (file == null) {
			return null;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? null : new RootFileEntry(parent, config);
	}

	public FileEntry getChild(String name, String type) {
		name = withType(name, type);
		return new RootFileEntry(file == null ? new File(name) : new File(file, name), config);
	}

	public FileEntry getSibling(String name, String type) {
		name = withType(name, type);
		File parent = file == null ? null : file.getAbsoluteFile().getParentFile();
		return new RootFileEntry(parent == null ? new File(name) : new File(parent, name), config);
	}

	public String[] list() {
		return file == null ? null : file.list();
	}

	public boolean delete() throws SQLException {
		if (!isFile()) {
			throw SQLState.SQLException("Failed to delete file " + this
					+ " because it doesn't exist or isn't a file.", 212992);
		}
		if (!file.delete()) {
			throw SQLState.SQLException("Failed to delete file " + this
					+ " because it maybe be opened by other objects.", 393216);
		}
		return true;
	}

	/** Makes the directory, with the directories above it that are missing. */
	public boolean mkdir() {
		return file != null && file.mkdirs();
	}

	public boolean renameTo(FileEntry dest) throws SQLException {
		return file != null && file.renameTo(((RootFileEntry) dest).getFile());
	}

	public boolean contains(FileEntry entry) {
		return file == null || super.contains(entry);
	}
}
