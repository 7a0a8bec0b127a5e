package com.dorlafen.security;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.dorlafen.global.SqlErrors;

/**
 * A BlockCipher done by the JDK's cipher of the same algorithm, block by block (ECB, no padding:
 * BlockCipher pads itself).
 */
abstract class JceCipher extends BlockCipher {
	private final Cipher encryptor;
	private final Cipher decryptor;
	private final int blockSize;

	JceCipher(String algorithm, byte[] key, int blockSize) throws SQLException {
		this.blockSize = blockSize;
		try {
			SecretKeySpec spec = new SecretKeySpec(key, algorithm);
			encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			encryptor.init(Cipher.ENCRYPT_MODE, spec);
			decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			decryptor.init(Cipher.DECRYPT_MODE, spec);
		} catch (GeneralSecurityException e) {
			throw SqlErrors.createSqlException("Failed to init " + algorithm + " crypt method: " + e, 139264);
		}
	}

	public int getBlockSize() {
		return blockSize;
	}

	public synchronized void encryptBlock(byte[] src, int iSrc, int len, byte[] dst, int iDst) throws SQLException {
		run(encryptor, src, iSrc, len, dst, iDst);
	}

	public synchronized void decryptBlock(byte[] src, int iSrc, int len, byte[] dst, int iDst) throws SQLException {
		run(decryptor, src, iSrc, len, dst, iDst);
	}

	private void run(Cipher cipher, byte[] src, int iSrc, int len, byte[] dst, int iDst) throws SQLException {
		try {
			cipher.doFinal(src, iSrc, len, dst, iDst);
		} catch (GeneralSecurityException e) {
			throw SqlErrors.createSqlException("Failed to crypt a data block: " + e, 139264);
		}
	}
}
