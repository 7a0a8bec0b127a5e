package com.valsalia.global;

public final class LockKeys {
	/** The row id that stands for the whole table when it is locked. */
	public static final byte[] TABLE_LOCK = { 0, 0 };

	private LockKeys() {
	}
}
