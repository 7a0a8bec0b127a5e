/*
 * Wraps another chunk handle so that every byte read or written passes through a block cipher,
 * with a 1024-byte header in front of the data. createHeader builds that header: a marker, random
 * filler, the marker encrypted with the real key as a key check, and optionally the key itself,
 * wrapped by a key derived from a stored time value. The constructor parses the header, recovers
 * or takes the key, and rejects a key that fails the check. read and write align every round to
 * whole cipher blocks. Header byte 36 holds the padding count after the real end, which getLength
 * subtracts.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.security.BlockCipher;

/**
 * <p>
 * implements transparent encryption.
 */
class EncryptedFile extends DelegatingHandle {

	/**
	 * Returns true only when byte 0 equals VERSION and the following bytes match the marker; any
	 * other first byte returns false without reading further.
	 */
	public static final boolean isCryptFile(ChunkReader ds)
			throws SQLException {

		if (ds.readByte(0) == VERSION) {
			byte[] b = new byte[CRYPT_HEADER.length];

			ds.readFully(1, b);

			return com.dorlafen.global.ArrayCopier.sameBytes(b, CRYPT_HEADER);
		}

		return false;
	}

	public static final byte[] createHeader(ByteChunk cipher)
			throws SQLException {
		byte[] buffer, b;
		byte seedByte;
		int index;

		buffer = new byte[HEADER_SIZE];

		// header + version
		buffer[0] = VERSION;
		com.dorlafen.global.ArrayCopier.copyInto(CRYPT_HEADER, buffer, 1);

		// Each value from Math.random()*256 lies in 0..255 before the cast to byte.
		for (int i = 18; i <= 23; i++) {
			buffer[i] = (byte) (Math.random() * 256);
		}

		// The constructor reads byte 24 back as the second argument to BlockCipher.create,
		// matching the cipher.length passed below.
		com.dorlafen.global.NumberCodec.writeLong(cipher.length, buffer, 24, 1);

		for (int i = 32; i <= 35; i++) {
			buffer[i] = (byte) (Math.random() * 256);
		}

		// crypt cipher for its own header
		BlockCipher blockCipher = BlockCipher.create(cipher.bytes,
				cipher.length);

		seedByte = (byte) (CRYPT_HEADER.length % blockCipher.blockSize());

		// The marker encrypted with the real key is the key check: the constructor decrypts it and
		// compares it with the plain marker.
		blockCipher.encrypt(CRYPT_HEADER, 0, CRYPT_HEADER.length,
				buffer, 38);

		long now = com.dorlafen.global.Calendars.now();

		// The time value at 56 must be written before it is used below to derive the key that
		// wraps a stored key.
		com.dorlafen.global.NumberCodec.writeLong(now, buffer, 56, 8);

		// With no stored key, bytes 64 and 65 stay zero from array creation, which the constructor
		// reads as "no stored key".
		index = 66;

		// The wrapping key is the 8-byte time value followed by the marker, so the file can later
		// be opened without supplying blockKey.
		if (cipher.complete) {
			// the key is stored encrypted with a key made of the stored
			// number and the header signature
			b = new byte[8 + CRYPT_HEADER.length];
			com.dorlafen.global.NumberCodec.writeLong(now, b, 0, 8);
			com.dorlafen.global.ArrayCopier.copy(CRYPT_HEADER, 0, b, 8,
					CRYPT_HEADER.length);

			blockCipher = BlockCipher.create(b, cipher.length);

			b = blockCipher.encryptBytes(cipher.bytes, 0,
					cipher.bytes.length);

			// The stored key starts at 66 and must end inside the header: at most 1024 - 64 - 2 =
			// 958 bytes.
			if (b.length > HEADER_SIZE - 64 - 2)
				throw ErrorUtil.create("Inner Error: can't store such a long key.",
						139264);

			com.dorlafen.global.NumberCodec.writeLong(b.length, buffer, 64, 2);

			com.dorlafen.global.ArrayCopier.copy(b, 0, buffer, 66, b.length);

			index += b.length;
		}

		for (int i = index; i <= buffer.length - 1; i++) {
			buffer[i] = (byte) (Math.random() * 256);
		}

		return buffer;
	}

	protected long physicalOffset(long position) {
		return position + HEADER_SIZE;
	}

	/**
	 * Writes header byte 36 only when the value changes, then moves the delegate back to the
	 * logical position plus the header, because the write moved it.
	 */
	private void setKeyFlag(byte k) throws SQLException {

		if (keyFlag == k)
			return;

		keyFlag = k;
		delegate.seek(36L);
		oneByte[0] = k;

		delegate.write(oneByte, 0, 1);
		delegate.seek(position + HEADER_SIZE);
	}

	private final byte[] oneByte = new byte[1];

	private static final byte[] CRYPT_HEADER = "HXTT Crypt File\r".getBytes();

	private static final int HEADER_SIZE = 1024;

	private static final int VERSION = 1;

	/**
	 * number of padding bytes in the last cipher block of the file
	 */
	private int keyFlag = 0;

	/**
	 * Logical offset, kept in step with the delegate by seek; seek skips the delegate call when it
	 * is unchanged.
	 */
	private long position = 0;

	private BlockCipher cipher = null;

	/**
	 * number of plain bytes processed per round
	 */
	private int blockSize = HEADER_SIZE;

	/**
	 * All three buffers hold one round plus two cipher blocks, room for a round's leading offset
	 * and trailing padding.
	 */
	private byte[] writeBuffer;

	private byte[] readBuffer;

	private byte[] outputBuffer;

	public EncryptedFile(ChunkReader file, byte[] blockKey)
			throws SQLException {
		super(file);

		byte[] buffer;
		buffer = new byte[HEADER_SIZE];
		file.readFully(0, buffer);

		byte seedByte;

		seedByte = buffer[24];

		keyFlag = com.dorlafen.global.NumberCodec.readInt(buffer, 36, 1);

		int keyLength = com.dorlafen.global.NumberCodec.readInt(buffer,
				64, 2);

		// A nonzero length above 958 is corrupt; zero is accepted only when the caller supplies
		// blockKey.
		if (keyLength <= 0 || keyLength > HEADER_SIZE - 64 - 2) {
			if (keyLength != 0)
				throw ErrorUtil.create("Inner Error: a corrupted key information.",
						139264);
			else if (blockKey == null) { // no key to perform crypt
				throw ErrorUtil.create("Failed to find a stored key.",
						139264);
			}
		}

		// A stored key overrides blockKey and is unwrapped with the same time-plus-marker key that
		// createHeader used.
		if (keyLength > 0) { // the key is stored in the header
			long now = com.dorlafen.global.NumberCodec.readLong(buffer, 56, 8);

			byte[] b = new byte[8 + CRYPT_HEADER.length];

			com.dorlafen.global.NumberCodec.writeLong(now, b, 0, 8);
			com.dorlafen.global.ArrayCopier.copy(CRYPT_HEADER, 0, b, 8,
					CRYPT_HEADER.length);

			cipher = BlockCipher.create(b, seedByte);

			blockKey = cipher.decryptBytes(buffer, 64 + 2, keyLength);
		}

		cipher = BlockCipher.create(blockKey, seedByte);

		if (!com.dorlafen.global.ArrayCopier.sameBytes(cipher.decryptBytes(buffer, 38,
				16), CRYPT_HEADER))
			throw ErrorUtil.create("Maybe you're using a wrong key for crypted file.",
					139264);

		// Example: with a 16-byte block, a round covers 2048 plain bytes and each buffer is 2080
		// bytes.
		blockSize = cipher.blockSize() * 128;

		writeBuffer = new byte[blockSize + cipher.blockSize() * 2];
		readBuffer = new byte[writeBuffer.length];
		outputBuffer = new byte[writeBuffer.length];

	}

	public void seek(long position) throws SQLException {
		if (this.position == position)
			return;

		try {
			delegate.seek(position + HEADER_SIZE);
			// position changes only after the delegate seek succeeds.
			this.position = position;
		} catch (SQLException e) {
			throw closeAndChain(e);
		}
	}

	public int read(byte[] buffer, int offset, int length)
			throws SQLException {

		try {

			int localLength;

			int increment;

			int readSize;

			int size = 0;
			int roundLength;
			int positionAdjust, remainder;

			// obtain current file position
			long startPosition = position;
			long innerPosition = position;

			do {

				localLength = length > blockSize ? blockSize : length;

				// Example: block 16, position 20, length 10 gives positionAdjust 4, roundLength
				// 14, remainder 2, so 16 bytes are read from 16 and outputBuffer bytes 4..13 are
				// copied out.
				positionAdjust = (int) (innerPosition % cipher.blockSize());

				roundLength = positionAdjust + localLength;

				remainder = 0;

				if (roundLength % cipher.blockSize() != 0) {
					remainder = cipher.blockSize() - (roundLength % cipher.blockSize());

					roundLength += remainder;
				}

				seek(innerPosition - positionAdjust);

				// read encrypted data and decrypt to the output buffer

				increment = delegate.read(readBuffer, 0, roundLength);

				// A partial trailing block cannot be decrypted, so it is dropped.
				if ((increment % cipher.blockSize()) != 0) {
					int last = increment % cipher.blockSize();
					increment -= last;
				}

				// Stops when the round yields nothing beyond the skipped head and padding, such as
				// at end of file; size keeps what earlier rounds returned.
				if (increment <= positionAdjust + remainder)
					break;

				cipher.decrypt(readBuffer, 0, increment, outputBuffer, 0);

				readSize = increment - (positionAdjust + remainder);

				System.arraycopy(outputBuffer, positionAdjust, buffer,
						offset, readSize);

				offset += readSize;
				length -= readSize;
				size += readSize;

				innerPosition += readSize;

			} while (length > 0);

			// Leaves the position just past the bytes returned.
			seek(startPosition + size);

			return size;
		} catch (SQLException e) {
			throw closeAndChain(e);
		}
	}

	public void write(byte[] buffer, int offset, int length)
			throws SQLException {

		try {

			int maxBlockLength;

			int blockLength;

			// obtain current file position
			int originalLength = length;
			long startPosition = position;
			long innerPosition = position;

			// True when the write reaches or passes the current end, so the last block's padding
			// is recorded afterwards.
			boolean appendFlag = getLength() <= startPosition + length;

			int roundLength = 0;

			int positionAdjust;

			byte remainder1 = 0;

			while (length > 0) {

				blockLength = length > blockSize ? blockSize : length;

				maxBlockLength = blockLength;

				positionAdjust = (int) (innerPosition % cipher.blockSize());

				roundLength = maxBlockLength + positionAdjust;

				remainder1 = 0;

				if (roundLength % cipher.blockSize() != 0) {
					remainder1 = (byte) (cipher.blockSize() - (roundLength % cipher.blockSize()));

					roundLength += remainder1;
				}

				// read start content and end overlapping
				if (positionAdjust > 0) {
					seek(innerPosition - positionAdjust);
					read(writeBuffer, 0, positionAdjust);
				}

				// Edge bytes are read back, already decrypted by read; for block 16, position 20
				// and 10 bytes, bytes 16..19 fill writeBuffer[0..3] and bytes 30..31 fill
				// [14..15].
				if (remainder1 > 0) {
					seek(innerPosition + maxBlockLength);
					read(writeBuffer, roundLength - remainder1, remainder1);
				}

				// put the new data between the overlapping content
				System.arraycopy(buffer, offset, writeBuffer, positionAdjust,
						maxBlockLength);

				cipher.encrypt(writeBuffer, 0, roundLength,
						outputBuffer, 0);

				// push and save data to destination file
				seek(innerPosition - positionAdjust);

				// Writing starts at the block boundary, so each edge block is rewritten whole.
				delegate.write(outputBuffer, 0, roundLength);

				// Adjust buffer offsets
				offset += maxBlockLength;
				length -= maxBlockLength;

				innerPosition += maxBlockLength;
			}

			if (appendFlag) {
				// Only the last round's remainder1 is recorded, because that round ends the data.
				setKeyFlag(remainder1);
			}

			seek(startPosition + originalLength);

		} catch (SQLException e) {
			throw closeAndChain(e);
		}
	}

	/**
	 * Records the padding of the block ending at position before passing the delegate position
	 * plus header plus padding; for example, block 16 and position 20 give flag 12 and target
	 * 1056.
	 */
	protected void skipTo(long position) throws SQLException {

		int positionAdjust = 0;

		positionAdjust = (int) (position % cipher.blockSize());

		byte remainder1 = 0;

		if (positionAdjust != 0)
			remainder1 = (byte) (cipher.blockSize() - positionAdjust);

		setKeyFlag(remainder1);

		delegate.skipTo(position + HEADER_SIZE + keyFlag);
	}

	protected long getLength() throws SQLException {
		// Example: delegate length 1056 with flag 12 gives a logical length of 20.
		return delegate.getLength() - HEADER_SIZE - keyFlag;
	}
}
