package com.valsalia.global;

/** Defaults an index file is opened with (TempIndexSession): OPTIONS, the tag of a file's one index, which is named by none. */
public final class Defaults {
	public static final byte[] OPTIONS = new byte[0];

	private Defaults() {
	}
}
