package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Opens the engine's files and stores by path.
 */
public class StoreFactory {
	private StoreFactory() {
	}

	/** The file or directory at a path: a remote one at an sftp, http, https, ftp or smb URL, else a local one. */
	public static DatabaseFile open(String path, ConnectionConfig config) throws SQLException {
		if (DatabaseFile.isRemote(path))
			return RemoteFile.open(DatabaseFile.schemeOf(path), path, null, config);
		return new LocalFile(new File(path), null, config);
	}

	/**
	 * The store over a file's bytes; mode 0 to 3 opens it writable. A file on the local disk has
	 * one, and a URL file (FtpFile) one over its fetched bytes (mode 0 empty, as a file being made).
	 */
	public static AbstractStore openStore(DatabaseFile file, int mode, int cacheSize, ConnectionConfig config)
			throws SQLException {
		if (file instanceof FtpFile)
			return FtpFile.createHandle(file.getName(), (FtpFile) file, mode, config);
		if (!(file instanceof LocalFile))
			throw ErrorFactory.create("No store for " + file, 147456);
		return new FileBackedStore(file.getName(), new File(file.getLocation()), mode, cacheSize);
	}

	/**
	 * Makes the file, and its directory, when it does not exist yet; content given as bytes (a
	 * header) becomes the file's whole content. A URL file is written whole on its server.
	 */
	public static void createFile(DatabaseFile file, Object content, int cacheSize, ConnectionConfig config)
			throws SQLException {
		if (file instanceof RemoteFile) {
			if (content instanceof byte[] || !file.exists()) {
				try (OutputStream out = file.openOutputStream()) {
					if (content instanceof byte[])
						out.write((byte[]) content);
				} catch (IOException e) {
					throw ErrorFactory.create("Failed to create " + file, e, 147456);
				}
			}
			return;
		}
		File f = new File(file.getLocation());
		try {
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			f.createNewFile();
			if (content instanceof byte[]) {
				java.nio.file.Files.write(f.toPath(), (byte[]) content);
			}
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to create " + file, e, 147456);
		}
	}

	/** A store in a temporary file, deleted when the program ends. */
	public static AbstractStore createStore(String prefix, ConnectionConfig config) throws SQLException {
		try {
			File f = File.createTempFile(prefix, null);
			f.deleteOnExit();
			return new FileBackedStore(prefix, f, 0, 0);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to create a temporary store", e, 147456);
		}
	}
}
