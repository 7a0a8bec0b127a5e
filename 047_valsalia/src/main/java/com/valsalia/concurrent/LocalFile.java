package com.valsalia.concurrent;

import java.io.File;

/**
 * A file on a local disk, with the settings of the connection that names it.
 */
public class LocalFile {
	private final File file;
	final ConnectionInfo info;

	public LocalFile(File file, ConnectionInfo info) {
		this.file = file;
		this.info = info;
	}

	public boolean exists() {
		return file.exists();
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}
}
