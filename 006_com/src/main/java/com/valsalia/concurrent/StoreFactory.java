package com.valsalia.concurrent;

import java.io.File;

/**
 * Opens the engine's files and stores by path.
 */
public class StoreFactory {
	private StoreFactory() {
	}

	/** The file or directory at a local path. */
	public static DatabaseFile open(String path, ConnectionConfig config) {
		return new LocalFile(new File(path), null, config);
	}
}
