package com.valsalia.concurrent;

/**
 * The open modes a store or table is handed: 0 to 3 open it for writing, as FileBackedStore opens
 * its file "rw" for them; any other mode reads only.
 */
public final class LockModes {
	private LockModes() {
	}

	public static boolean isWriteMode(int mode) {
		return mode >= 0 && mode <= 3;
	}
}
