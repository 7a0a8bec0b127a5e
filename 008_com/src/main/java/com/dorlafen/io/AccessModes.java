package com.dorlafen.io;

/**
 * The access modes a table or file is opened in: 3 reads and writes ("rw"), 6 only reads ("r"); bit 1
 * asks for the exclusive hold a write takes (ModeLock).
 */
public final class AccessModes {

	private AccessModes() {
	}

	/** Whether the mode writes. */
	public static boolean isWrite(int mode) {
		return (mode & 1) != 0;
	}
}
