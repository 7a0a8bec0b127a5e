/*
 * Provides the shared base for block ciphers that work on byte ranges: subclasses supply raw
 * encrypt and decrypt, and the base class adds length padding and a factory. encryptWithPadding
 * fills the data up to a whole number of blocks and encrypts it. When padding was added, it then
 * appends one unencrypted byte that holds the pad count. decryptWithUnpadding reads that trailing
 * byte back, decrypts the whole blocks and trims the pad.
 */
package com.valsalia.security;

import com.valsalia.global.SQLState;
import com.valsalia.global.Constants;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * BlockCipher,Define common data dispose interface of API algorithm.
 */
public abstract class BlockCipher {
	/**
	 * Implementations transform eLen bytes; both padding helpers only pass a length that is a
	 * multiple of getBlockSize.
	 */
	abstract public void encrypt(byte[] in, int inOffset, int eLen, byte[] out, int outOffset);

	abstract public void decrypt(byte[] in, int inOffset, int eLen, byte[] out, int outOffset);

	public byte[] encryptWithPadding(byte[] val, int off, int len) throws SQLException {
		byte[] _val = val;
		if (_val == null || len <= 0) {
			return null;
		}
		int _len = len;
		// Pad count up to the next block boundary, e.g. len 13 with block 8 gives 13 % 8 = 5, so
		// 3.
		byte _p = (byte) ((_len % getBlockSize()) == 0 ? 0 : (getBlockSize() - _len % getBlockSize()));
		// The output holds the encrypted padded blocks plus one extra byte for the pad count, e.g.
		// 13 + 3 + 1 = 17.
		byte[] bs = new byte[_len + _p + (_p > 0 ? 1 : 0)];
		if (_p > 0) {
			bs[bs.length - 1] = _p;
		}
		boolean flag = _p > 0;
		if (flag) {
			_val = new byte[len + _p];
			System.arraycopy(val, off, _val, 0, len);
		}
		if (flag) {
			// padding bytes are 0 when the last data byte is odd, else 0xFF
			byte b = (byte) (len > 0 && (val[off + len - 1] & 1) == 1 ? 0 : -1);
			for (int i = len; i < _val.length; i++) {
				_val[i] = b;
			}
			// The padded copy starts at index 0, so the caller's offset no longer applies.
			off = 0;
			len += _p;
		}
		encrypt(_val, off, len, bs, 0);
		return bs;
	}

	/** 解密.自动解填充. 
	 * @param value byte[] 
	 * @param defStart int 
	 * @param length int 
	 * @throws SQLException 
	 * @return byte[] 
	 */
	public byte[] decryptWithUnpadding(byte[] value, int defStart, int length) throws SQLException {
		if (value == null || length <= 0) {
			return null;
		}
		byte b = 0;
		// Length 17 with block 8 leaves remainder 1, so the count byte is 3, 16 bytes are
		// decrypted and 3 are trimmed, giving 13. Any other remainder is rejected.
		if (length % getBlockSize() == 0) {
			b = 0;
		} else if (length % getBlockSize() == 1) {
			b = value[defStart + length - 1];
			length--;
		} else {
			throw SQLState.SQLException("An unexpected encrypt data block size: " + length, 139264);
		}
		byte[] valueDecrypted = new byte[length];
		decrypt(value, defStart, length, valueDecrypted, 0);
		return b > 0 ? ArrayUtil.subArray(valueDecrypted, 0, valueDecrypted.length - b) : valueDecrypted;
	}

	/** 块大小，默认为8
	 * @return int 
	 */
	public int getBlockSize() {
		return 8;
	}

	/** 获取加密与解密实例. 
	 * @param keyString String 
	 * @param cryptMode String 
	 * @throws SQLException 
	 * @return BlockCipher 
	 */
	public static final BlockCipher getInstance(String keyString, String cryptMode) throws SQLException {
		return getInstance(CharsetUtil.encode(keyString, "ISO8859_1"), SQLState.getCryptMethod(cryptMode));
	}

/** 获取加密与解密实例. 
 * @param key byte[] 
 * @param algorithmType int 
 * @return BlockCipher 
 */
	public static final BlockCipher getInstance(byte[] key, int algorithmType) {
		// A null key falls back to Constants.DEFAULT_KEY.
		if (key == null) {
			key = Constants.DEFAULT_KEY;
		}
		BlockCipher selectedAlgorithm = null;
		switch (algorithmType) {
		case 1: {
			DESKey keySchedule = new DESKey(key, 0, key.length, false);
			selectedAlgorithm = new DES(keySchedule);
			break;
		}
		case 2: {
			DESKey keySchedule1 = new DESKey(key, 0, key.length, false);
			// The second key schedule uses only the first half of the key bytes.
			DESKey keySchedule2 = new DESKey(key, 0, key.length / 2, false);
			selectedAlgorithm = new TripleDES(keySchedule1, keySchedule2);
			break;
		}
		case 3: {
			selectedAlgorithm = new Blowfish(key);
			break;
		}
		// An unknown algorithm code yields null rather than an exception.
		default:
			selectedAlgorithm = null;
			break;
		}
		return selectedAlgorithm;
	}
}
