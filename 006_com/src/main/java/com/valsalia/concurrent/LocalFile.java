package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A DatabaseFile on the local disk.
 */
public class LocalFile extends DatabaseFile {
	private File file;

	public LocalFile(File file, String extension, ConnectionConfig config) {
		this.file = file;
		attach(this, file.getName(), extension, config);
	}

	/** The file at path with the extension added unless the path already ends with it. */
	private LocalFile child(File dir, String path, String ext) {
		if (ext != null && ext.length() > 0 && !path.toLowerCase().endsWith("." + ext.toLowerCase()))
			path = path + "." + ext;
		File f = new File(path);
		return new LocalFile(f.isAbsolute() || dir == null ? f : new File(dir, path), ext, config);
	}

	public String getLocation() {
		return file.getAbsolutePath();
	}

	public boolean sameLocation(DatabaseFile other) {
		return other instanceof LocalFile && ((LocalFile) other).file.getAbsoluteFile().equals(file.getAbsoluteFile());
	}

	protected int getAccessFlags() {
		if (file.isFile())
			return 1;
		return file.isDirectory() ? 2 : 4;
	}

	public long getSize() {
		return file.length();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public String[] list() {
		return file.isDirectory() ? file.list() : null;
	}

	public DatabaseFile resolve(String path, String ext) {
		return child(file, path, ext);
	}

	public DatabaseFile resolveSibling(String path, String ext) {
		return child(file.getAbsoluteFile().getParentFile(), path, ext);
	}

	public DatabaseFile getParent() {
		File parent = file.getAbsoluteFile().getParentFile();
		return parent == null ? null : new LocalFile(parent, null, config);
	}

	public DatabaseFile createTempFile(String prefix, String suffix) throws SQLException {
		try {
			return new LocalFile(File.createTempFile(prefix, "." + suffix, file.getAbsoluteFile().getParentFile()), suffix, config);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to create a temporary file beside " + this, e, 393216);
		}
	}

	public boolean mkdirs() {
		return file.mkdirs();
	}

	protected boolean delete() {
		return file.delete();
	}

	public boolean renameTo(DatabaseFile other) throws SQLException {
		if (!(other instanceof LocalFile) || !file.renameTo(((LocalFile) other).file))
			throw ErrorFactory.create("Failed to rename file " + this + " to " + other + ".", 393216);
		file = ((LocalFile) other).file;
		return super.renameTo(other);
	}

	protected InputStream openInputStream() throws SQLException {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to read " + this, e, 393216);
		}
	}

	protected OutputStream openOutputStream() throws SQLException {
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to write " + this, e, 393216);
		}
	}
}
