package com.dorlafen.global;

/**
 * Shared constants. No default encryption key ships in the tree: defaultKey is empty, and a cipher
 * pads it to its own key length as it pads any short key.
 */
public final class DefaultKeyHolder {
	public static final byte[] defaultKey = new byte[0];

	private DefaultKeyHolder() {
	}
}
