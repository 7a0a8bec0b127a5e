package com.valsalia.concurrent;

/**
 * The access modes files and tables are opened in: 0 to 3 write ("w" or "rw", as RafFileHandle
 * and LockableFileAccess open them), any other reads only. Written from AccessTable.
 */
public final class AccessModes {

	private AccessModes() {
	}

	public static boolean isWritable(int mode) {
		return mode >= 0 && mode <= 3;
	}
}
