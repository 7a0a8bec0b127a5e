package com.valsalia.concurrent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;

/**
 * A file on a local disk, with the settings of the connection that names it. A null file is the
 * working directory: the root of a connection whose URL gives no path (AbstractConnection, which
 * named it RootFile).
 */
public class LocalFile extends AbstractFile {
	private final File file;
	final ConnectionInfo info;

	public LocalFile(File file, ConnectionInfo info) {
		this.file = (file == null ? new File("") : file).getAbsoluteFile();
		this.info = info;
	}

	public boolean exists() {
		return file.exists();
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public boolean isLocal() {
		return true;
	}

	protected InputStream getInputStream() throws SQLException {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw ConversionErrors.wrapException(e, 393216);
		}
	}

	protected OutputStream getOutputStream() throws SQLException {
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			throw ConversionErrors.wrapException(e, 393216);
		}
	}

	public long length() {
		return file.length();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public boolean isWritable() {
		return file.canWrite();
	}

	protected int getFileType() {
		return file.isFile() ? 1 : file.isDirectory() ? 2 : 4;
	}

	public String[] listChildren() {
		return file.list();
	}

	public AbstractFile resolve(String fileName, String suffix) {
		if (suffix != null && suffix.length() > 0 && !fileName.toLowerCase().endsWith("." + suffix.toLowerCase()))
			fileName = fileName + "." + suffix;
		return new LocalFile(new File(file, fileName), info);
	}

	public AbstractFile getParentFile() {
		File parent = file.getParentFile();
		return parent == null ? null : new LocalFile(parent, info);
	}

	public AbstractFile resolveSibling(String fileName, String suffix) {
		return ((LocalFile) getParentFile()).resolve(fileName, suffix);
	}

	public AbstractFile createTempFile(String prefix, String suffix) throws SQLException {
		try {
			return new LocalFile(File.createTempFile(prefix, "." + suffix, file.getParentFile()), info);
		} catch (IOException e) {
			throw ConversionErrors.wrapException(e, 393216);
		}
	}

	protected boolean deleteFile() {
		return file.delete();
	}

	public boolean mkdirs() {
		return file.mkdirs();
	}

	public boolean renameTo(AbstractFile target) throws SQLException {
		return target instanceof LocalFile && file.renameTo(((LocalFile) target).file);
	}
}
