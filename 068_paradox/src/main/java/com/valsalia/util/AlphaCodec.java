package com.valsalia.util;

/**
 * Alpha key bytes of index files.
 */
public final class AlphaCodec {
	private AlphaCodec() {
	}

	/**
	 * Encrypted tables are for the commercial package only; this evaluation package opens none
	 * (FileHeader.readHeader refuses them), so no key of one is ever encrypted here.
	 */
	public static void encrypt(int codePageId, byte[] data, int offset, int length) {
		throw new UnsupportedOperationException("You're using an evaluation package. Only commercial package supports encrypted Paradox table.");
	}

	/**
	 * Turns alpha bytes into the form they sort in: the ascii sort order (code page 437) compares
	 * bytes as they are, the others compare ASCII letters without case.
	 */
	public static void toSortForm(int codePageId, byte[] data, int offset, int length) {
		if (codePageId == 437 || codePageId == 0)
			return;
		for (int i = offset; i < offset + length; i++) {
			if (data[i] >= 'a' && data[i] <= 'z')
				data[i] -= 'a' - 'A';
		}
	}
}
