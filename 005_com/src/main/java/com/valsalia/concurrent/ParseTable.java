/*
 * Presents a byte store as an encrypted file whose 1024-byte header holds a version byte, a header
 * text, a cipher flag, a pad count, the header text encrypted under the key, a creation time and
 * an optional encrypted stored key. Caller positions start after the header, so seek and mapOffset
 * add HEADER_SIZE. Reads and writes widen each request to whole cipher blocks, decrypt or
 * re-encrypt the surrounding bytes, then leave the logical position just after the transferred
 * data. The pad count at header byte 36 tells how many filler bytes complete the last block, and
 * getLength subtracts it.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.security.BlockCipher;
import java.sql.SQLException;

class ParseTable extends ForwardingAccessor {
	private final static byte[] HEADER = "HXTT Crypt File\r".getBytes();
	private final static int HEADER_SIZE = 1024;
	private final static int VERSION = 0x01;

	protected long mapOffset(long position) {
		return position + HEADER_SIZE;
	}
	
	/**
	 * Filler bytes in the final cipher block; mirrored in header byte 36.
	 */
	private int pad = 0;
	private long position = 0;
	private BlockCipher cipher = null;
	/**
	 * Reset by the constructor to 128 cipher blocks; caps how many bytes one loop pass of
	 * readBytes or writeBytes handles.
	 */
	private int blockSize = 1024;
	private byte[] workBuffer;
	private byte[] rawBuffer;
	private byte[] cryptBuffer;

	private final byte[] singleByte = new byte[1];
	
	/**
	 * A store is recognised when byte 0 equals VERSION and the next bytes equal HEADER; no key is
	 * needed for this check.
	 */
	public final static boolean checkHeader(AbstractByteStore file) throws SQLException {
		if (file.readByteAt(0L) == VERSION) {
			byte[] buf = new byte[HEADER.length];
			file.readAt(1L, buf);
			return ArrayUtil.arrayEquals(buf, HEADER);
		}
		return false;
	}
	
    /**
     * Writes only when the count changes. Afterwards it moves the delegate back to the current
     * logical position, so an ongoing write is not displaced.
     */
    private void writePad(byte data) throws SQLException {
    	if (pad!=data) {
	    	pad = data;
	    	delegate.seek(36L);
	        singleByte[0] = data;
	        delegate.writeBytes(singleByte, 0, 1);
	        delegate.seek(position + HEADER_SIZE);
    	}
    }
    
    /**
     * A stored key wins over the argument. Its length sits at 64 and its bytes start at 66, and it
     * is decrypted with a cipher keyed by the 8-byte time at 56 followed by HEADER. A length above
     * HEADER_SIZE-66 counts as corrupt, and without a stored key the argument is required.
     */
    public ParseTable(AbstractByteStore file, byte[] key) throws SQLException {
		super(file);
		
		byte[] header = new byte[HEADER_SIZE];
		file.readAt(0L, header);
		byte keyFlag = header[24];
		pad = ByteCodec.readUnsigned(header, 36, 1);
		int keySize = ByteCodec.readUnsigned(header, 64, 2);
		if (keySize>0&&keySize<=HEADER_SIZE-66) {
			// the stored key is encrypted with the creation time and the header text
			long time = ByteCodec.readLongBE(header, 56, 8);
			byte[] headerAuthentication = new byte[8+HEADER.length]; // time + header
			ByteCodec.writeLongBE(time, headerAuthentication, 0, 8);
			ArrayUtil.copy(HEADER, 0, headerAuthentication, 8, HEADER.length);
			BlockCipher keyDecryption = BlockCipher.create(headerAuthentication
					, keyFlag);
			key = keyDecryption.decrypt(header
					, 66, keySize);
		} else if (keySize!=0) {
			throw SqlErrors.createSqlException("Inner Error: a corrupted key information.", 139264);
		} else if (key==null) {
			throw SqlErrors.createSqlException("Failed to find a stored key.", 139264);
		}
			
		cipher = BlockCipher.create(key, keyFlag);
		// The 16 bytes at offset 38 must decrypt back to HEADER, which rejects a wrong key before
		// any data is read.
		if (!ArrayUtil.arrayEquals(cipher.decrypt(header, 38, 16), HEADER))
			throw SqlErrors.createSqlException("Maybe you're using a wrong key for crypted file.", 139264);
		
		// With an 8-byte cipher block, blockSize is 1024 and each buffer holds 1040 bytes: one
		// pass plus a block of alignment on each side.
		blockSize = 128 * cipher.getBlockSize();
		workBuffer = new byte[blockSize + 2*cipher.getBlockSize()];
		rawBuffer = new byte[workBuffer.length];
		cryptBuffer = new byte[workBuffer.length];
	}

	/**
	 * Builds a new header from slot. slot.length goes to byte 24, which the constructor reads back
	 * as the cipher flag. HEADER encrypted under slot.data goes to 38 and the time to 56. When
	 * slot.dirty is set, the key itself is stored encrypted under time plus HEADER, letting the
	 * constructor open the file without a key argument.
	 */
	public final static byte[] createHeader(ByteSlot slot) throws SQLException {
		byte[] headerBuffer = new byte[HEADER_SIZE];
		headerBuffer[0] = VERSION;
		ArrayUtil.copy(HEADER, headerBuffer, 1);
		for (int i=18; i<=23; i++){ // unused byte
			headerBuffer[i] = (byte) (int) (Math.random() * 256.0);
		}
		ByteCodec.writeIntBE(slot.length, headerBuffer, 24, 1);

		for (int i=32; i<=35; i++){ // unused byte
			headerBuffer[i] = (byte) (int) (Math.random() * 256.0);
		}

		BlockCipher cipher = BlockCipher.create(slot.data, slot.length);
		byte pad = (byte) (HEADER.length % cipher.getBlockSize());
		cipher.encryptBlock(HEADER, 0, HEADER.length
				, headerBuffer, 38);

		int pos = 66;
		long time = DateUtils.currentMillis();
		ByteCodec.writeLongBE(time, headerBuffer, 56, 8);
		if (slot.dirty) {
			final int marker = 66;
			byte[] headerAuthentication  = new byte[8+HEADER.length]; // time + header
			ByteCodec.writeLongBE(time, headerAuthentication, 0, 8);
			ArrayUtil.copy(HEADER, 0, headerAuthentication, 8, HEADER.length);
			cipher = BlockCipher.create(headerAuthentication, slot.length);
			headerAuthentication = cipher.encrypt(slot.data, 0, slot.data.length);
			if (headerAuthentication.length>HEADER_SIZE-marker) {
				throw SqlErrors.createSqlException("Inner Error: can't store such a long key.", 139264);
			}
			ByteCodec.writeIntBE(headerAuthentication.length, headerBuffer, 64, 2);
			ArrayUtil.copy(headerAuthentication, 0, headerBuffer, marker
					, headerAuthentication.length);
			pos += headerAuthentication.length; // space for storing key
		}

		for (int i=pos; i<HEADER_SIZE; i++){ // random padding
			headerBuffer[i] = (byte) (int) (Math.random() * 256.0);
		}
		return headerBuffer;
	}
	
	/**
	 * Moves the delegate only when the logical position changes; the physical offset is position
	 * plus HEADER_SIZE.
	 */
	public void seek(long position) throws SQLException {
		if (this.position!=position) {
			try {
				delegate.seek(position + HEADER_SIZE);
				this.position = position;
			} catch (SQLException e) {
				throw chainException(e);
			}
		}
	}

	/**
	 * With an 8-byte block, reading 5 bytes at position 13 gives offsetOfBlock 5 and ideal 10,
	 * padded by 6 to 16. Bytes 8 to 23 are then read and decrypted, and 5 bytes starting at
	 * plaintext index 5 are copied out.
	 */
	public int readBytes(byte[] buffer, int offset, int length)
	throws SQLException {
		try {
			int result = 0;
			long start = position;
			long current = position;
			do {
				int ideal = length>blockSize?blockSize:length;
				int offsetOfBlock = (int) (current % cipher.getBlockSize());
				ideal += offsetOfBlock;
				int pad = 0;
				if ((ideal%cipher.getBlockSize())!=0) {
					pad = cipher.getBlockSize()-ideal%cipher.getBlockSize();
					ideal += pad;
				}
				this.seek(current-offsetOfBlock);
				int readed = delegate.readBytes(rawBuffer, 0, ideal);
				// A partial block at the end of the store is dropped. When too little remains to
				// reach beyond the offset and padding, the loop stops; at the end of data it
				// returns 0.
				readed -= readed%cipher.getBlockSize();
				if (readed>offsetOfBlock+pad) {
					cipher.decryptBlock(rawBuffer, 0, readed, cryptBuffer, 0);
					readed -= (offsetOfBlock+pad);
					System.arraycopy(cryptBuffer, offsetOfBlock, buffer
							, offset, readed);
					offset += readed;
					length -= readed;
					result += readed;
					current += readed;
				} else {
					break;
				}
			} while (length>0);
			// The position ends just after the returned bytes, not at the aligned spot used for
			// reading.
			this.seek(start+result);
			return result;
		} catch (SQLException e) {
			throw chainException(e);
		}
	}

	/**
	 * Each pass reads back the plaintext before the start and after the end inside the touched
	 * blocks, merges in the caller's bytes, re-encrypts the whole span and writes it at the
	 * aligned offset.
	 */
	public void writeBytes(byte[] buffer, int offset, int length)
	throws SQLException {
		try {
			int backupLength = length;
			long start = position;
			long current = position;
			
			byte pad = 0;
			// Computed before writing. For an empty file, writing 10 bytes with an 8-byte block
			// writes 16 bytes and records pad 6, so getLength then reports 10.
			boolean end = getLength()<=current+length; // whether no data remains after this write
			while (length>0) {
				int ideal = length>blockSize?blockSize:length;
				length -= ideal;
				int offsetOfBlock = (int) (current % cipher.getBlockSize());
				ideal += offsetOfBlock;
				pad = 0;
				if ((ideal%cipher.getBlockSize())!=0) {
					pad = (byte) (cipher.getBlockSize()-ideal%cipher.getBlockSize());
					ideal += pad;
				}
				
				if (offsetOfBlock>0) {
					this.seek(current-offsetOfBlock);
					this.readBytes(workBuffer, 0, offsetOfBlock);
				}
				if (pad>0) {
					this.seek(current+ideal-offsetOfBlock-pad);
					this.readBytes(workBuffer, ideal-pad, pad);
				}
				System.arraycopy(buffer, offset, workBuffer, offsetOfBlock, ideal-offsetOfBlock-pad);
				cipher.encryptBlock(workBuffer, 0, ideal
						, cryptBuffer, 0);
				this.seek(current-offsetOfBlock);
				delegate.writeBytes(cryptBuffer, 0, ideal);
				offset += (ideal-offsetOfBlock-pad);
				current += (ideal-offsetOfBlock-pad);
			}
			if (end) writePad(pad);
			this.seek(start+backupLength);
		} catch (SQLException e) {
			throw chainException(e);
		}
	}

    /**
     * With an 8-byte block, truncating to 13 gives a pad of 3, so the store is cut to 13+1024+3
     * and the last block stays whole; writePad must run first because the cut uses the updated
     * pad.
     */
    protected void truncateAt(long newLength) throws SQLException {
    	byte data = (byte) (newLength % cipher.getBlockSize());
    	if (data!=0) data = (byte) (cipher.getBlockSize()-data);
    	writePad(data);
    	delegate.truncateAt(newLength+HEADER_SIZE+pad);
    }

    protected long getLength() throws SQLException {
    	return delegate.getLength() - HEADER_SIZE - pad;
    }    
}
