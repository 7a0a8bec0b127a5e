package com.valsalia.sql.access;

import java.sql.SQLException;

/**
 * The page encoding of an encoded Access file (AccessDatabase reads it from the header's key at
 * 0x3e): each page but the header is RC4 over the whole page, keyed by the file's four key bytes
 * with the page number XORed in, little-endian.
 */
class PageCipher {
	private final int pageSize;
	private final byte[] key;

	protected PageCipher(int pageSize, byte[] key) {
		this.pageSize = pageSize;
		this.key = key;
	}

	/**
	 * RC4 over the page: the 256-byte state keyed by the four page key bytes, then each byte XORed
	 * with the next byte of the key stream. The JDK's ARCFOUR takes no key below 40 bits.
	 */
	private byte[] apply(int pageNumber, byte[] buffer, int offset) {
		byte[] pageKey = new byte[4];
		for (int i = 0; i < 4; i++)
			pageKey[i] = (byte) (key[i] ^ (pageNumber >>> (8 * i)));
		int[] state = new int[256];
		for (int i = 0; i < 256; i++)
			state[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + state[i] + (pageKey[i % 4] & 0xFF)) & 0xFF;
			int swap = state[i];
			state[i] = state[j];
			state[j] = swap;
		}
		byte[] out = new byte[pageSize];
		for (int k = 0, i = 0, j = 0; k < pageSize; k++) {
			i = (i + 1) & 0xFF;
			j = (j + state[i]) & 0xFF;
			int swap = state[i];
			state[i] = state[j];
			state[j] = swap;
			out[k] = (byte) (buffer[offset + k] ^ state[(state[i] + state[j]) & 0xFF]);
		}
		return out;
	}

	/** Decodes the page at offset in place. */
	protected void decrypt(int pageNumber, byte[] buffer, int offset) throws SQLException {
		System.arraycopy(apply(pageNumber, buffer, offset), 0, buffer, offset, pageSize);
	}

	/** The page at offset encoded, in a new array; the buffer is left as it is. */
	protected byte[] encrypt(int pageNumber, byte[] buffer, int offset) throws SQLException {
		return apply(pageNumber, buffer, offset);
	}
}
