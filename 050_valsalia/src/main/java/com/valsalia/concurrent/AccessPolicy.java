package com.valsalia.concurrent;

/**
 * Which open modes write: 0 to 3 open a file for writing (RandomAccessLocalFile, LocalFile),
 * any other mode only reads, as XmlTableStore takes the write lock on its database only for them.
 */
public final class AccessPolicy {
	private AccessPolicy() {
	}

	public static boolean isWritable(int mode) {
		return mode >= 0 && mode <= 3;
	}
}
