package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An encrypted data file (in no file), written from StorageFactory, which writes the header
 * keyFor gives at the start of a new file when the connection's settings carry an encryption key
 * (DatabaseConfig.encryption), tells an encrypted file by that header (isEncrypted) and opens it
 * through a CipherFile with the key. The header is a mark and a check of the key; the bytes after
 * it are the file's bytes under AES in counter mode, keyed by the key's SHA-256, so any byte can
 * be read or written in place. A wrong or missing key is refused.
 */
class CipherFile extends WrappingFile {
	private static final byte[] MARK = { 0, 'E', 'N', 'C', 'F', 'I', 'L', 'E' };
	private static final int HEADER = 16;
	private final Cipher blocks;
	private long position;

	CipherFile(FileWriter file, String key) throws SQLException {
		super(file);
		if (key == null)
			throw SQLState.SQLException("The file is encrypted and no encryption key is given", 0x28000);
		byte[] header = new byte[HEADER];
		file.readAt(0, header, 0, HEADER);
		if (!Arrays.equals(header, header(key)))
			throw SQLState.SQLException("The encryption key does not open the file", 0x28000);
		try {
			blocks = Cipher.getInstance("AES/ECB/NoPadding");
			blocks.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest(key, ""), 16), "AES"));
		} catch (GeneralSecurityException e) {
			throw SQLState.SQLException(null, e, 393216);
		}
	}

	private static byte[] digest(String key, String salt) {
		try {
			return MessageDigest.getInstance("SHA-256").digest((salt + key).getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] header(String key) {
		byte[] h = Arrays.copyOf(MARK, HEADER);
		System.arraycopy(digest(key, "check:"), 0, h, MARK.length, HEADER - MARK.length);
		return h;
	}

	/** The header a new encrypted file starts with. */
	static byte[] keyFor(Encryption encryption) {
		return header(encryption.key);
	}

	/** Whether the file starts with the mark of an encrypted file. */
	static boolean isEncrypted(FileWriter file) throws SQLException {
		if (file.length() < HEADER)
			return false;
		byte[] mark = new byte[MARK.length];
		file.readAt(0, mark, 0, mark.length);
		return Arrays.equals(mark, MARK);
	}

	/** XORs the bytes at the file position with the key stream there. */
	private void apply(byte[] b, int offset, int length, long at) throws SQLException {
		byte[] counter = new byte[16];
		byte[] stream = null;
		long block = -1;
		for (int i = 0; i < length; i++, at++) {
			if (at / 16 != block) {
				block = at / 16;
				for (int k = 0; k < 8; k++)
					counter[15 - k] = (byte) (block >>> (8 * k));
				try {
					stream = blocks.doFinal(counter);
				} catch (GeneralSecurityException e) {
					throw SQLState.SQLException(null, e, 393216);
				}
			}
			b[offset + i] ^= stream[(int) (at % 16)];
		}
	}

	public void setPosition(long position) throws SQLException {
		this.position = position;
	}

	public synchronized int readBytes(byte[] b, int offset, int length) throws SQLException {
		int n = delegate.readAt(HEADER + position, b, offset, length);
		if (n > 0) {
			apply(b, offset, n, position);
			position += n;
		}
		return n;
	}

	public synchronized void writeBytes(byte[] b, int offset, int length) throws SQLException {
		byte[] copy = Arrays.copyOfRange(b, offset, offset + length);
		apply(copy, 0, length, position);
		delegate.writeAt(HEADER + position, copy, 0, length);
		position += length;
	}

	public void setLength(long size) throws SQLException {
		delegate.setLength(HEADER + size);
	}

	protected long fileLength() throws SQLException {
		return Math.max(0, delegate.length() - HEADER);
	}
}
