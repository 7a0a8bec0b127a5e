/*
 * Presents an encrypted file as a plain byte stream over a delegate handle: a 1024-byte header
 * comes first, then cipher text, so logical position 0 maps to delegate offset 1024. The header
 * holds a version byte, a marker, the cipher method, a pad count at byte 36, the marker encrypted
 * with the key for checking, a timestamp and optionally the key itself, encrypted under key
 * material built from that timestamp. Reads and writes are widened to whole cipher blocks, so a
 * partial write first reads back and decrypts its neighbouring bytes. The pad count records how
 * far the last block runs past the logical end of data.
 */
package com.valsalia.archive;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;
import com.valsalia.security.FileCipher;

import java.sql.SQLException;

class CryptFile extends DelegatingHandle {

    /**
     * Sixteen-byte marker stored plain at offset 1 and encrypted at offset 38; with the timestamp
     * it also forms the key material for the stored-key cipher.
     */
    private static final byte[] HEADER = "HXTT Crypt File\r".getBytes();
    private static final int HEADER_SIZE = 1024;
    private static final int VERSION = 1;

    /**
     * Pad count kept in header byte 36: cipher bytes past the logical end of data; getPosition
     * subtracts it and seekTo adds it.
     */
    private int keyType = 0;
    /**
     * Logical position, not counting the header; seek skips the delegate call when it is
     * unchanged.
     */
    private long position = 0;
    private FileCipher cipher = null;
    /**
     * Largest chunk handled per loop pass; the constructor resets it to 128 cipher blocks once the
     * cipher is known.
     */
    private int blockSize = HEADER_SIZE;
    /**
     * Each holds one chunk plus two cipher blocks, room for the leading alignMod and trailing
     * alignPad bytes, each shorter than one block.
     */
    private byte[] plainBuf, readBuf, cryptBuf;

    /**
     * Checks byte 0 for version 1 and bytes 1-16 for the plain marker, reading straight from the
     * given handle.
     */
    public static final boolean isCryptFile(final FileHandle clear) throws SQLException {
        if (clear.readByteAt(0L) != 1) return false;
        byte[] flag = new byte[HEADER.length];
        clear.readAt(1L, flag);
        return ArrayUtil.compare(flag, 0, HEADER) == 0;
    }

    // builds the 1024-byte header that precedes the encrypted data
    public static final byte[] createHeader(final CryptSettings set) throws SQLException {
        byte[] header = new byte[HEADER_SIZE];
        header[0] = VERSION;
        ArrayUtil.copyInto(HEADER, header, 1);
        // Bytes 18-23 and 32-35 are random filler; bytes 17 and 36 stay zero, so a new file starts
        // with a pad count of 0.
        for (int i = 18; i <= 23; i++) {
            header[i] = (byte)(Math.random() * 256);
        }
        // Method id in byte 24; the constructor reads it back to select the cipher.
        ByteConverter.putNumber(set.method, header, 24, 1);
        for (int i = 32; i <= 35; i++) {
            header[i] = (byte)(Math.random() * 256);
        }
        FileCipher en = FileCipher.getInstance(set.key, set.method);
        byte m = (byte) (HEADER.length % en.getBlockSize());
        // The marker encrypted at 38 lets the constructor detect a wrong key by decrypting it and
        // comparing.
        en.encrypt(HEADER, 0, HEADER.length, header, 38);
        final long time = TimeUtil.currentTime();
        // The timestamp at 56-63 is part of the key material that protects a stored key.
        ByteConverter.putNumber(time, header, 56, 8);
        int pos = 66;
        if (set.storeKey) {
            byte[] encryptedKey;
            // Key material is the 8-byte timestamp followed by the marker; the constructor
            // rebuilds the same bytes from the header to decrypt the key.
            final byte[] keyData = new byte[8 + HEADER.length];
            ByteConverter.putNumber(time, keyData, 0, 8);
            ArrayUtil.copy(HEADER, 0, keyData, 8, HEADER.length);
            encryptedKey = FileCipher.getInstance(keyData, set.method).encryptBytes(set.key, 0, set.key.length);
            // The encrypted key must fit in bytes 66-1023, at most 958 bytes; its length goes in
            // bytes 64-65.
            if (encryptedKey.length > HEADER_SIZE - 66) throw SQLState.SQLException("Inner Error: can't store such a long key.", 139264);
            ByteConverter.putNumber(encryptedKey.length, header, 64, 2);
            ArrayUtil.copy(encryptedKey, 0, header, pos, encryptedKey.length);
            pos += encryptedKey.length;
        }
        // The rest of the header after the stored key, or from byte 66 when none is stored, is
        // random filler.
        for (int i = pos; i <= HEADER_SIZE - 1; i++) header[i] = (byte)(Math.random() * 256);
        return header;
    }

    protected long mapPosition(long position) {
        return position + HEADER_SIZE;
    }

    /**
     * Writes a new pad count to header byte 36 only when it changed, then returns the delegate to
     * the current logical position so later I/O lands in the right place.
     */
    private void writeKeyType(byte newKeyType) throws SQLException {
        if (keyType != newKeyType) {
            keyType = newKeyType;
            delegate.seek(36L);
            byteBuf[0] = newKeyType;
            delegate.write(byteBuf, 0, 1);
            delegate.seek(mapPosition(position));
        }
    }

    /**
     * Reads the header, recovers the key, checks it against the encrypted marker and sizes the
     * buffers. A stored key (length 1 to 958 in bytes 64-65) replaces the key argument; with
     * length 0 the argument must be non-null, and any other length is rejected as corrupt.
     */
    public CryptFile(FileHandle clear, byte[] key) throws SQLException {
        super(clear);
        final byte[] header = new byte[HEADER_SIZE];
        clear.readAt(0L, header);
        final byte keyHash = header[24];
        keyType = ByteConverter.getInt(header, 36, 1);
        final int keyLen = ByteConverter.getInt(header, 64, 2);
        if (keyLen <= 0 || keyLen > HEADER_SIZE - 66) {
            if (keyLen != 0) throw SQLState.SQLException("Inner Error: a corrupted key information.", 139264);
            if (key == null) throw SQLState.SQLException("Failed to find a stored key.", 139264);
        }
        if (keyLen > 0) {
            byte[] keyData;
            final long time = ByteConverter.getLong(header, 56, 8);
            keyData = new byte[8 + HEADER.length];
            ByteConverter.putNumber(time, keyData, 0, 8);
            ArrayUtil.copy(HEADER, 0, keyData, 8, HEADER.length);
            cipher = FileCipher.getInstance(keyData, keyHash);
            key = cipher.decryptBytes(header, 66, keyLen);
        }
        // Both the stored-key cipher and this one use byte 24 as the method.
        cipher = FileCipher.getInstance(key, keyHash);
        // A wrong key decrypts bytes 38-53 to something other than the marker.
        if (ArrayUtil.compare(cipher.decryptBytes(header, 38, 16), 0, HEADER) != 0) throw SQLState.SQLException("Maybe you're using a wrong key for crypted file.", 139264);
        // With a 16-byte cipher block this gives 2048-byte chunks and 2080-byte buffers.
        blockSize = cipher.getBlockSize() * 128;
        plainBuf = new byte[blockSize + cipher.getBlockSize() * 2];
        readBuf = new byte[plainBuf.length];
        cryptBuf = new byte[plainBuf.length];
    }

    /**
     * Errors pass through chainClose before being rethrown, as in read and write.
     */
    public void seek(long position) throws SQLException {
        if (this.position != position) {
            try {
                delegate.seek(mapPosition(position));
                this.position = position;
            } catch (SQLException e) {
                throw chainClose(e);
            }
        }
    }

    /**
     * Reads in chunks of at most blockSize, each widened to cipher-block boundaries. With block
     * size 16, position 20 and len 10: alignMod 4, alignPad 2, so 16 bytes are read from logical
     * 16, decrypted, and bytes 4-13 of the result copied out.
     */
    public int read(byte[] buf, int bufOffset, int len) throws SQLException {
        try {
            int count = 0, read, part, alignMod, alignPad;
            long basePos = position, filePos = position;
            do {
                part = len > blockSize ? blockSize : len;
                alignMod = (int)(filePos % cipher.getBlockSize());
                alignPad = 0;
                if ((part + alignMod) % cipher.getBlockSize() != 0) {
                    alignPad = cipher.getBlockSize() - (part + alignMod) % cipher.getBlockSize();
                }
                seek(filePos - alignMod);
                read = delegate.read(readBuf, 0, part + alignMod + alignPad);
                // Drops a trailing partial block, which cannot be decrypted.
                read = read - read % cipher.getBlockSize();
                // Stops when nothing beyond the alignment bytes came back, i.e. at end of data.
                if (read <= alignMod + alignPad) {
                    break;
                }
                cipher.decrypt(readBuf, 0, read, cryptBuf, 0);
                read -= (alignMod + alignPad);
                System.arraycopy(cryptBuf, alignMod, buf, bufOffset, read);
                bufOffset += read;
                len -= read;
                count += read;
                filePos += read;
            } while (len > 0);
            // The inner seeks moved to block starts, so position is reset to just after the
            // returned bytes.
            seek(basePos + count);
            return count;
        } catch (SQLException e) {
            throw chainClose(e);
        }
    }

    /**
     * Read-modify-write per chunk: the partial blocks at both ends are read back decrypted into
     * plainBuf around the new bytes, then the whole aligned span is re-encrypted and written at
     * the block start.
     */
    public void write(byte[] buf, int bufOffset, int len) throws SQLException {
        try {
            final int total = len;
            int alignMod, alignPad, part;
            long filePos, basePos = position;
            filePos = basePos;
            alignPad = 0;
            // True when this write reaches or passes the end of data, so the trailing pad count
            // may change.
            boolean maybeAppend = getPosition() <= filePos + len;
            while (len > 0) {
                part = len > blockSize ? blockSize : len;
                alignMod = (int)(filePos % cipher.getBlockSize());
                alignPad = 0;
                if (((part + alignMod) % cipher.getBlockSize()) != 0) {
                    alignPad = cipher.getBlockSize() - (part + alignMod) % cipher.getBlockSize();
                }
                if (alignMod > 0) {
                    seek(filePos - alignMod);
                    read(plainBuf, 0, alignMod);
                }
                if (alignPad > 0) {
                    seek(filePos + part);
                    // Near the end of data this read may return fewer bytes; the remaining
                    // plainBuf bytes then only fill out the last block and are covered by the pad
                    // count.
                    read(plainBuf, part + alignMod, alignPad);
                }
                System.arraycopy(buf, bufOffset, plainBuf, alignMod, part);
                cipher.encrypt(plainBuf, 0, part + alignMod + alignPad, cryptBuf, 0);
                seek(filePos - alignMod);
                delegate.write(cryptBuf, 0, part + alignMod + alignPad);
                bufOffset += part;
                len -= part;
                filePos += part;
            }
            // The final chunk's alignPad is how far its last block extends past the new end of
            // data.
            if (maybeAppend) writeKeyType((byte)alignPad);
            seek(basePos + total);
        } catch (SQLException e) {
            throw chainClose(e);
        }
    }

    /**
     * Moves the end of data to filePos and sets the pad count that rounds it up to a block
     * boundary. With block 16 and filePos 20 the pad is 12 and the delegate goes to
     * 20+1024+12=1056, a multiple of 16.
     */
    protected void seekTo(long filePos) throws SQLException {
        byte keySize = (byte)(filePos % cipher.getBlockSize());
        if (keySize != 0) keySize = (byte)(cipher.getBlockSize() - keySize);
        writeKeyType(keySize);
        delegate.seekTo(filePos + HEADER_SIZE + keyType);
    }

    /**
     * Converts the delegate position back to a logical one by removing the header and the pad
     * count.
     */
    protected long getPosition() throws SQLException {
        return delegate.getPosition() - HEADER_SIZE - keyType;
    }

}
