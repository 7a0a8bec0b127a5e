package com.dorlafen.io;

/**
 * The access modes a table or file is opened in: 0 to 3 write (3 is "rw"), the others only read (6 is
 * "r").
 */
public final class AccessModes {

	private AccessModes() {
	}

	/** Whether the mode writes. */
	public static boolean isWrite(int mode) {
		return mode >= 0 && mode <= 3;
	}
}
