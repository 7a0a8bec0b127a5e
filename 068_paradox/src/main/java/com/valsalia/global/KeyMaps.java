package com.valsalia.global;

public final class KeyMaps {
	/** Sort by the first key field only. */
	public static final int[] defaultFields = { 0 };

	private KeyMaps() {
	}
}
