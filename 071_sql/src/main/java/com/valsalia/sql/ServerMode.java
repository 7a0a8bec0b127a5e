package com.valsalia.sql;

/**
 * Where this JVM opens connections.
 */
public final class ServerMode {
	private ServerMode() {
	}

	/**
	 * Whether connections are opened for remote clients of a driver server. This release's server
	 * is not in the tree, so every connection is an embedded one.
	 */
	public static boolean isServer() {
		return false;
	}
}
