/*
 * Turns a password and an algorithm name into a concrete block cipher, and wraps the subclass's
 * raw block methods with a padding scheme. parseAlgorithm maps the name to an integer constant,
 * create picks the implementation for it, and encrypt/decrypt pad or unpad around
 * encryptBlock/decryptBlock. Both the padded length and the stored padding count depend on
 * getBlockSize, so data must be decrypted by a cipher with the same block size.
 */
package com.dorlafen.security;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.StringUtil;

import java.sql.SQLException;

public abstract class BlockCipher {
	public final static int DES = 1;
	public final static int TRIPLE_DES = 2;
	public final static int BLOWFISH = 3;
	public final static int AES = 4;

	/**
	 * Names match ignoring case. A null or empty name yields 0, which no case in create matches,
	 * so create then returns null; any other unknown name throws.
	 */
	public static int parseAlgorithm(String alg) throws SQLException {
		int ret = 0;
		if (alg != null && alg.length() != 0) {
			if (alg.equalsIgnoreCase("DES")) {
				ret = DES;
			} else if (alg.equalsIgnoreCase("TRIDES")) {
				ret = TRIPLE_DES;
			} else if (alg.equalsIgnoreCase("BLOWFISH")) {
				ret = BLOWFISH;
			} else if (alg.equalsIgnoreCase("AES")) {
				ret = AES;
			} else {
				throw SqlErrors.createSqlException("Hasn't support " + alg + " crypt method.", 139264); //$NON-NLS-1$
			}
		}
		return ret;
	}

	public abstract void encryptBlock(byte[] src, int iSrc, int len, byte[] dst, int iDst) throws SQLException;

	public abstract void decryptBlock(byte[] src, int iSrc, int len, byte[] dst, int iDst) throws SQLException;

	public int getBlockSize() {
		return 8;
	}

	public byte[] encrypt(byte[] array, int off, int len) throws SQLException {
		if (array == null || len <= 0) {
			return null;
		}
		// With block size 8 and len 13, 13 % 8 = 5, so temp = 3 and the output is 13 + 3 + 1 = 17
		// bytes, the last holding 3. An exact multiple such as 16 gets neither padding nor the
		// trailing byte.
		byte temp = (byte) (len % this.getBlockSize() == 0 ? 0 : (this.getBlockSize() - (len % this.getBlockSize())));
		byte[] encrypted = new byte[len + temp + (temp > 0 ? 1 : 0)];

		// the trailing byte records how many padding bytes were added
		if (temp > 0) {
			encrypted[encrypted.length - 1] = temp;
		}

		byte[] _array = array;

		if (temp > 0) {
			_array = new byte[len + temp];
			System.arraycopy(array, off, _array, 0, len);
			byte fill = -1;

			if (len > 0) {
				// Padding bytes are 0 when the last input byte is odd and -1 (0xFF) when it is
				// even.
				fill = (byte) ((array[off + len - 1] & 0x01) == 1 ? 0 : -1);
			}

			for (int i = len; i < _array.length; i++) {
				_array[i] = fill;
			}
			off = 0;
			len += temp;
		}

		encryptBlock(_array, off, len, encrypted, 0);
		return encrypted;
	}

	public byte[] decrypt(byte[] array, int off, int len) throws SQLException {
		if (array == null || len <= 0) {
			return null;
		}
		int idx = 0;

		// A whole number of blocks carries no padding count. One byte past a multiple means the
		// last byte is the count, so 17 bytes give idx 3, and 16 bytes are decrypted and trimmed
		// to 13; any other remainder is rejected.
		if ((len % getBlockSize()) == 0) {
			idx = 0;
		} else if ((len % getBlockSize()) == 1) {
			idx = array[off + len - 1];
			len--;
		} else {
			throw SqlErrors.createSqlException("An unexpected encrypt data block size: " + len, 139264);
		}
		byte[] decrypted = new byte[len];
		decryptBlock(array, off, len, decrypted, 0);

		if (idx > 0) {
			decrypted = ArrayUtil.copyRange(decrypted, 0, decrypted.length - idx);
		}
		return decrypted;
	}

	public final static BlockCipher getInstance(String password, String alg) throws SQLException {
		byte[] key = StringUtil.getBytes(password, "ISO8859_1"); //$NON-NLS-1$
		int method = parseAlgorithm(alg);
		return create(key, method);
	}

	/**
	 * For TRIPLE_DES a 16-byte key gives the whole key plus a second key made of its first 8
	 * bytes. A type outside the four constants returns null.
	 */
	public final static BlockCipher create(byte[] key, int type) throws SQLException {
		if (key == null) {
			key = SqlTypes.EMPTY_BYTES;
		}
		BlockCipher cipher = null;

		switch (type) {
		case DES:
			cipher = new CipherCodec(new ByteSource(key, 0, key.length, false));
			break;
		case TRIPLE_DES:
			ByteSource key1 = new ByteSource(key, 0, key.length, false);
			ByteSource key2 = new ByteSource(key, 0, key.length / 2, false);
			cipher = new TripleDesCipher(key1, key2);
			break;
		case BLOWFISH:
			cipher = new BlowfishCipher(key);
			break;
		case AES:
			cipher = new AesCipher(key);
			break;
		}
		return cipher;
	}
}
