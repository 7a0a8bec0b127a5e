package com.dorlafen.security;

import java.sql.SQLException;

/**
 * A block cipher: block-wise encryption in place of a caller's buffers, and whole byte ranges
 * encrypted or decrypted into new arrays.
 */
abstract class BaseCipher {
	public abstract int getBlockSize();

	public abstract void encryptBlock(byte[] in, int inOff, int len, byte[] out, int outOff) throws SQLException;

	public abstract void decryptBlock(byte[] in, int inOff, int len, byte[] out, int outOff) throws SQLException;

	public abstract byte[] encryptBytes(byte[] raw, int rawOffset, int rawLength) throws SQLException;

	public abstract byte[] decryptBytes(byte[] encrypted, int encryptedOffset, int encryptedLength) throws SQLException;
}
