/*
 * Keeps a file's data encrypted behind a 1024-byte header, while callers use logical positions
 * that start after that header. createHeader lays the header out. The constructor reads it back,
 * takes the key from the header or from the caller, checks that key against the encrypted magic
 * and sizes the buffers. read and write widen each request to whole cipher blocks and re-encrypt
 * the neighbouring bytes of partial blocks, while seek keeps position in step with the wrapped
 * storage. Header byte 36 counts the padding bytes in the last cipher block, and length and
 * truncate take that count into account.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;
import com.valsalia.security.BlockCipher;

import java.sql.SQLException;

class CryptFile extends FileWrapper {

	private static final byte[] HEADER_MAGIC = "HXTT Crypt File\r".getBytes();

	private static final int DEFAULT_BLOCK_SIZE = 1024;
	private static final int FORMAT_VERSION = 1;

	/**
	 * Number of padding bytes at the end of the last cipher block, mirrored in header byte 36;
	 * length() subtracts it.
	 */
	private int reservedLength = 0;
	private long position = 0;
	private BlockCipher cipher = null;

	/**
	 * Recognises the format by the version byte at offset 0 followed by the plain magic at offset
	 * 1; no key is needed or checked.
	 */
	public static final boolean isCryptFile(AbstractStorage file)
			throws SQLException {
		if (file.readByteAt(0) != FORMAT_VERSION)
			return false;
		byte[] buffer = new byte[HEADER_MAGIC.length];
		file.readAt(1, buffer);
		return ArrayUtil.compareBytes(buffer, 0, HEADER_MAGIC) == 0;
	}

	/**
	 * Builds the header: version at 0, magic at 1, cipher type at 24, padding count at 36 (left
	 * zero), encrypted magic from 38, creation time at 56, stored-key length at 64 and the stored
	 * key from 66. The remaining bytes are either random filler or zero.
	 */
	public static final byte[] createHeader(BaseResultSet info)
			throws SQLException {
		byte[] header = new byte[DEFAULT_BLOCK_SIZE];
		// Version byte
		header[0] = FORMAT_VERSION;
		// magic
		ArrayUtil.copyTo(HEADER_MAGIC, header, 1);
		// random filler
		for (int i = 18; i <= 23; i++) {
			header[i] = (byte) (Math.random() * 256);
		}
		// The seed byte of the encryption key
		ByteUtils.writeIntAt(info.cryptType, header, 24, 1);

		// random filler
		for (int i = 32; i <= 35; i++) {
			header[i] = (byte) (Math.random() * 256);
		}
		BlockCipher headerCipher = BlockCipher.getInstance(info.cryptKey, info.cryptType);
		byte contentOffset = (byte) (HEADER_MAGIC.length % headerCipher
				.getBlockSize());
		// encrypted magic, used to verify the key when opening
		headerCipher.encrypt(HEADER_MAGIC, 0, HEADER_MAGIC.length, header, 38);

		long cryptCreateTime = DateUtil.currentMillis();

		// creation time: 8 bytes at offset 56
		ByteUtils.writeLongAt(cryptCreateTime, header, 56, 8);
		// Random filler starts right after the stored key, or at 66 when no key is stored. In that
		// case bytes 64-65 stay zero, and the constructor then requires the caller to pass a key.
		int index = 66;
		if (info.storeKey) {
			// 密码密令以创建时间和文件标识派生的密钥加密后存放在文件头中。
			byte[] newKey = new byte[8 + HEADER_MAGIC.length];
			ByteUtils.writeLongAt(cryptCreateTime, newKey, 0, 8);
			ArrayUtil.copyBytes(HEADER_MAGIC, 0, newKey, 8,
					HEADER_MAGIC.length);
			newKey = BlockCipher.getInstance(newKey, info.cryptType).encryptPadded(
					info.cryptKey, 0, info.cryptKey.length);
			// 958 is 1024 minus the 66 bytes in front of the key, which is the most the header can
			// hold; the constructor applies the same bound when reading.
			if (newKey.length > 958) {
				throw SQLState.SQLException(
						"Inner Error: can't store such a long key.",
						139264);
			}
			ByteUtils.writeIntAt(newKey.length, header, 64, 2);
			ArrayUtil.copyBytes(newKey, 0, header, 66, newKey.length);
			index += newKey.length;
		}
		for (int i = index; i <= DEFAULT_BLOCK_SIZE - 1; i++) {
			header[i] = (byte) (Math.random() * 256);
		}
		return header;

	}

	protected long translatePosition(long p) {
		return p + DEFAULT_BLOCK_SIZE;
	}

	/**
	 * Touches header byte 36 only when the count changes, then moves the delegate back to the byte
	 * matching position, so the next read or write lands where the caller expects.
	 */
	private void writePadding(byte b) throws SQLException {
		if (this.reservedLength != b) {
			this.reservedLength = b;
			delegate.seek(36);
			scratch[0] = b;
			delegate.write(scratch, 0, 1);
			delegate.seek(translatePosition(this.position));
		}
	}

	/**
	 * 
	 * @param dbfFile
	 * @param key
	 *            为密码密令，当在文件头指定密码后，此处的 key 可以为 null。
	 * @throws SQLException
	 */
	public CryptFile(AbstractStorage dbfFile, byte[] key) throws SQLException {
		super(dbfFile);
		byte[] cryptKey = new byte[DEFAULT_BLOCK_SIZE];
		dbfFile.readAt(0, cryptKey);
		byte randomSeedBit = cryptKey[24];
		this.reservedLength = ByteUtils.readIntAt(cryptKey, 36, 1);
		int keyBufferBytes = ByteUtils.readIntAt(cryptKey, 64, 2);
		// A stored-key length of 0 means the caller must supply key; any other value outside
		// 1..958 marks the header as damaged.
		if (keyBufferBytes <= 0
				|| keyBufferBytes > (DEFAULT_BLOCK_SIZE - 64 - 2)) {

			if (keyBufferBytes != 0)
				throw SQLState.SQLException(
						"Inner Error: a corrupted key information.",
						139264);

			if (key == null)
				throw SQLState.SQLException("Failed to find a stored key.",
						139264);

		}

		// A stored key replaces the key argument: a cipher keyed by the creation time at 56 plus
		// the magic decrypts it, mirroring createHeader.
		if (keyBufferBytes > 0) {

			long key1 = ByteUtils.readLongAt(cryptKey, 56, 8);

			byte[] keyBuffer = new byte[8 + HEADER_MAGIC.length];
			ByteUtils.writeLongAt(key1, keyBuffer, 0, 8);
			ArrayUtil.copyBytes(HEADER_MAGIC, 0, keyBuffer, 8,
					HEADER_MAGIC.length);
			this.cipher = BlockCipher.getInstance(keyBuffer, randomSeedBit);

			key = this.cipher.decryptPadded(cryptKey, 66, keyBufferBytes);
		}

		this.cipher = BlockCipher.getInstance(key, randomSeedBit);

		// Decrypting the 16 bytes at offset 38 must give the magic back; otherwise the key is
		// rejected.
		byte[] m = cipher.decryptPadded(cryptKey, 38, 16);
		if (ArrayUtil.compareBytes(m, 0, HEADER_MAGIC) != 0)
			throw SQLState.SQLException(
					"Maybe you're using a wrong key for crypted file.",
					139264);
		// Each read or write step covers at most 128 cipher blocks, for example 1024 bytes with an
		// 8-byte block. The buffers add two cipher blocks to hold the partial blocks before and
		// after a step.
		this.blockSize = cipher.getBlockSize() * 128;
		plainBuffer = new byte[blockSize + cipher.getBlockSize() * 2];
		rawBuffer = new byte[plainBuffer.length];
		cryptBuffer = new byte[plainBuffer.length];
	}

	/**
	 * Moves the delegate only when the logical position actually changes; a failure is passed
	 * through closeWith and its result is thrown.
	 */
	public void seek(long pos) throws SQLException {
		if (this.position != pos) {
			try {
				delegate.seek(translatePosition(pos));
				this.position = pos;
			} catch (SQLException e) {
				throw closeWith(e);
			}
		}
	}

	private byte[] plainBuffer;
	private byte[] rawBuffer;
	private byte[] cryptBuffer;
	private int blockSize = DEFAULT_BLOCK_SIZE;

	public int read(byte[] buffer, int offset, int size) throws SQLException {

		try {
			int readed = 0;
			long S = this.position;
			long curPos = this.position;
			while (true) {

				int toRead = size > blockSize ? blockSize : size;

				// Example with an 8-byte cipher block: curPos 13 and toRead 5 give bo 5, bl 10, p
				// 6 and then bl 16. So two blocks are read from logical 8, and bytes 5..9 of the
				// decrypted text are returned.
				int bo = (int) (curPos % cipher.getBlockSize());
				int bl = toRead + bo;
				int p = 0;
				if (bl % cipher.getBlockSize() != 0) {
					p = cipher.getBlockSize() - bl % cipher.getBlockSize();
					bl += p;
				}
				seek(curPos - bo);

				// A short read means the end of the data was reached, so the stored padding count
				// replaces p. Any trailing partial cipher block is dropped by rounding k down to
				// l.
				int k = delegate.read(rawBuffer, 0, bl);
				int l = k - k % cipher.getBlockSize();
				if (k < bl)
					p = reservedLength;
				if (l > bo + p) {

					cipher.decrypt(rawBuffer, 0, l, cryptBuffer, 0);

					int m = l - (bo + p);

					System.arraycopy(cryptBuffer, bo, buffer, offset, m);
					offset += m;
					size -= m;
					readed += m;
					curPos += m;
				} else
					break;
				if (size <= 0)
					break;
			}
			seek(S + readed);
			return readed;
		} catch (SQLException e) {
			throw closeWith(e);
		}
	}

	public void write(byte[] buffer, int offset, int size) throws SQLException {

		try {
			int writeCount = size;
			long S = this.position;
			long curPos = this.position;
			// padding bytes
			byte p = 0;
			// Only writes that reach the current end change the padding of the final block, so
			// only they rewrite byte 36 afterwards, using p from the last step.
			boolean needResetpaddingBit = length() <= curPos + size;
			while (size > 0) {

				int toWrite = size > blockSize ? blockSize : size;

				int bo = (int) (curPos % cipher.getBlockSize());
				int bl = toWrite + bo;
				p = 0;
				if (bl % cipher.getBlockSize() != 0) {
					p = (byte) (cipher.getBlockSize() - bl
							% cipher.getBlockSize());
					bl += p;
				}
				if (bo > 0) {
					seek(curPos - bo);
					read(plainBuffer, 0, bo);
				}

				// Reads back the existing plaintext that follows the written range inside the last
				// block; at the end of the data fewer bytes come back, and the rest keeps earlier
				// buffer contents.
				if (p > 0) {
					seek(curPos + toWrite);
					read(plainBuffer, bl - p, p);
				}

				System.arraycopy(buffer, offset, plainBuffer, bo, toWrite);

				cipher.encrypt(plainBuffer, 0, bl, cryptBuffer, 0);

				seek(curPos - bo);
				delegate.write(cryptBuffer, 0, bl);

				offset += toWrite;
				size -= toWrite;
				curPos += toWrite;
			}
			// Example with an 8-byte block on empty data: writing 5 bytes at 0 encrypts one 8-byte
			// block with p 3. Byte 36 becomes 3, and length() reports 1032 - 1024 - 3 = 5.
			if (needResetpaddingBit)
				writePadding(p);
			seek(S + writeCount);
		} catch (SQLException e) {
			throw closeWith(e);
		}
	}

	/**
	 * Rounds the new size up to whole cipher blocks. With an 8-byte block, size 13 gives padding 3
	 * and a storage length of 13 + 1024 + 3 = 1040; the padding is written first so that
	 * reservedLength is current.
	 */
	protected void truncate(long size) throws SQLException {
		byte p = (byte) (size % cipher.getBlockSize());
		if (p != 0)
			p = (byte) (cipher.getBlockSize() - p);
		writePadding(p);
		delegate.truncate(size + DEFAULT_BLOCK_SIZE + reservedLength);
	}

	/**
	 * Length of the plain data: the storage size minus the header and the padding in the last
	 * block.
	 */
	protected long length() throws SQLException {
		return delegate.length() - DEFAULT_BLOCK_SIZE - reservedLength;
	}

}
