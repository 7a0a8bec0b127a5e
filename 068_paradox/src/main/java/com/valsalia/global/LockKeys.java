package com.valsalia.global;

public final class LockKeys {
	/** The row id that stands for the whole table when it is locked. */
	public static final byte[] Y = { 0, 0 };

	private LockKeys() {
	}
}
