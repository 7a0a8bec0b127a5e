package com.valsalia.sql.access;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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

	private byte[] apply(int pageNumber, byte[] buffer, int offset) throws SQLException {
		byte[] pageKey = new byte[4];
		for (int i = 0; i < 4; i++)
			pageKey[i] = (byte) (key[i] ^ (pageNumber >>> (8 * i)));
		try {
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pageKey, "ARCFOUR"));
			return rc4.doFinal(buffer, offset, pageSize);
		} catch (java.security.GeneralSecurityException e) {
			throw ErrorFactory.create("Failed to decode page " + pageNumber + ": " + e, 786689);
		}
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
