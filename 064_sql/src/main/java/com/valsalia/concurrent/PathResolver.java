package com.valsalia.concurrent;

/**
 * Paths a connection's properties give: absolute as they are, else in the database directory.
 */
public final class PathResolver {
	private PathResolver() {
	}

	public static String resolve(String path, Session session) {
		if (new java.io.File(path).isAbsolute() || session.fileSystem == null) {
			return path;
		}
		return new java.io.File(session.fileSystem.getFile(), path).getPath();
	}
}
