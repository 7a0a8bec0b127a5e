package com.valsalia.storage;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.SystemClock;
import com.valsalia.security.CipherEngine;

import java.security.SecureRandom;
import java.sql.SQLException;

/**
 * CryptFile wraps a delegate file with encrypted content.
 * <p/>
 * <b>Crypt data file structure</b>
 * <pre>
 *             Address Length Description
 * --------------------------------------
 * first block 0x0000  1      version.
 * first block 0x0001  16     plain header characters.
 * first block 0x0012  6      Random number.
 * first block 0x0018  1      cipher parameter.
 * first block 0x0020  4      Random number.
 * first block 0x0024  1      padding characters number when length isn't round to encrypt method block.
 * first block 0x0026  16     encrypted header characters, used to detect a wrong key.
 * first block 0x0038  8      value used with the header characters to encrypt the stored key.
 * first block 0x0040  2      length of the stored key, 0 if none.
 * first block 0x0042  n      stored key, encrypted. The rest of the 1024 bytes is random.
 * =====================================================================================================
 * </pre>
 * <p/>
 * For a crypt file, each block will be read, and each block will not be wider than 128
 * pieces that is defined as encryption block size. If a block isn't round to a piece, it
 * is filled with the file's own content to reach next piece.
 * <p/>
 * There is not buffering logic in this class, that is to say, for each read or write
 * action, it maybe invoke many read or write operations of delegate.
 */
class CryptFile extends DelegatingLobStream {
    /**
     * Stored plain at offset 1 to detect a crypt file, and encrypted at offset 38 to detect a
     * wrong key.
     */
    private static final byte[] HEADER = "ACME Crypt File\r".getBytes();
    /**
     * The header takes the first 1024 bytes of the delegate; adjustOffset shifts all data past it.
     */
    private static final int BLOCK_SIZE = 1024;
    private static final int VERSION = 1;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Count of padding bytes stored after the logical end, kept at byte 36 and subtracted in
     * length().
     */
    private int headerFlag = 0;

    private long position = 0;

    private CipherEngine cipher = null;
    private int blockSize = BLOCK_SIZE;
    private byte[] buf;
    private byte[] cryptBuf;
    private byte[] plainBuf;

    /**
     * A file counts as a crypt file only when the version byte and the plain header both match.
     */
    public static final boolean isCryptFile(AbstractStorage storage) throws SQLException {
        if (storage.readByteAt(0) == VERSION) {
            byte[] header = new byte[HEADER.length];
            storage.readAt(1, header);
            return ArrayUtils.compare(header, 0, HEADER) == 0;
        }
        return false;
    }

    /**
     * block.length goes to byte 24 and is later passed back to CipherEngine.create. A dirty block
     * also stores its key, wrapped with the time and header, in at most 958 bytes, which is 1024 -
     * 66.
     */
    public static final byte[] createHeader(CachedBlock block) throws SQLException {
        byte[] b = new byte[BLOCK_SIZE];
        b[0] = VERSION;
        ArrayUtils.copyInto(HEADER, b, 1);
        fillRandom(b, 18, 23);
        ByteUtil.writeNumber(block.length, b, 24, 1);
        fillRandom(b, 32, 35);
        CipherEngine cipher = CipherEngine.create(block.data, block.length);
        byte bufSize = (byte) (HEADER.length % cipher.getBlockSize());
        cipher.encrypt(HEADER, 0, HEADER.length, b, 38);

        long time = SystemClock.currentTime();
        ByteUtil.writeNumber(time, b, 56, 8);
        int offset = 66;
        if (block.dirty) {
            // store the key, encrypted with the time value and the header characters.
            byte[] b2 = new byte[8 + HEADER.length];
            ByteUtil.writeNumber(time, b2, 0, 8);
            ArrayUtils.copy(HEADER, 0, b2, 8, HEADER.length);
            cipher = CipherEngine.create(b2, block.length);
            b2 = cipher.encryptBytes(block.data, 0, block.data.length);
            if (b2.length > 958)
                throw SQLState.SQLException("Inner Error: can't store such a long key.", 139264);
            ByteUtil.writeNumber(b2.length, b, 64, 2);
            ArrayUtils.copy(b2, 0, b, offset, b2.length);
            offset += b2.length;
        }
        fillRandom(b, offset, 1023);
        return b;
    }

    /**
     * Fills the range from..to inclusive, so (18, 23) fills 6 bytes; to < from does nothing.
     */
    private static void fillRandom(byte[] b, int from, int to) {
        if (to < from) return;
        byte[] r = new byte[to - from + 1];
        RANDOM.nextBytes(r);
        System.arraycopy(r, 0, b, from, r.length);
    }

    /**
     * Adjust delegate file location by CryptFile's location.
     *
     * @param position CryptFile's position.
     * @return delegate file's absolute position.
     */
    protected long adjustOffset(long position) {
        return BLOCK_SIZE + position;
    }

    private void setHeaderFlag(byte paddingSize) throws SQLException {
        if (headerFlag != paddingSize) {
            headerFlag = paddingSize;
            // 8 + 6 + 4 + 8 + 8 + 2 = 36, the padding byte of the header.
            delegate.seek(2 * 4 + 6 + 4 + 8 + 8 + 2);
            buf[0] = paddingSize;
            delegate.write(buf, 0, 1);
            delegate.seek(adjustOffset(position));
        }
    }

    /**
     * A stored key length of 0 requires the caller's key. A length of 1..958 uses the stored key
     * in place of the caller's key, and any other length is corrupt. With a 16-byte cipher block,
     * blockSize is 2048 and the buffers are 2080 bytes, leaving room for alignment on both ends.
     */
    public CryptFile(AbstractStorage delegate, byte[] key) throws SQLException {
        super(delegate);
        byte[] header = new byte[BLOCK_SIZE];
        delegate.readAt(0, header);
        byte bufSize = header[24];
        headerFlag = ByteUtil.readInt(header, 36, 1);
        int keyLength = ByteUtil.readInt(header, 64, 2);
        if (keyLength <= 0 || keyLength > 958) {
            if (keyLength == 0)
                if (key == null)
                    throw SQLState.SQLException("Failed to find a stored key.", 139264);
                else
                    ;
            else
                throw SQLState.SQLException("Inner Error: a corrupted key information.", 139264);
        }

        if (keyLength > 0) {
            long add = ByteUtil.readLong(header, 56, 8);
            byte[] key8 = new byte[8 + HEADER.length];
            ByteUtil.writeNumber(add, key8, 0, 8);
            ArrayUtils.copy(HEADER, 0, key8, 8, HEADER.length);
            cipher = CipherEngine.create(key8, bufSize);
            key = cipher.decryptBytes(header, 66, keyLength);
        }

        this.cipher = CipherEngine.create(key, bufSize);
        key = this.cipher.decryptBytes(header, 38, 16);
        // A wrong key decrypts the 16 header bytes to something other than HEADER.
        if (ArrayUtils.compare(key, 0, HEADER) != 0)
            throw SQLState.SQLException("Maybe you're using a wrong key for crypted file.", 139264);
        this.blockSize = this.cipher.getBlockSize() * 128;
        this.buf = new byte[blockSize + this.cipher.getBlockSize() * 2];
        this.cryptBuf = new byte[buf.length];
        this.plainBuf = new byte[buf.length];
    }

    /**
     * Positions are logical; the delegate is moved only on a change.
     */
    public void seek(long pos) throws SQLException {
        if (position != pos) {
            try {
                delegate.seek(adjustOffset(pos));
                position = pos;
            } catch (SQLException e) {
                throw closeWithException(e);
            }
        }
    }

    /**
     * Each round aligns the start down and the length up to cipher blocks, then copies out only
     * the requested part. With a 16-byte block, pos 20 and length 10 give offset 4 and padding 2,
     * so 16 bytes are read from 16 and plainBuf[4..14) is copied.
     */
    public int read(byte[] source, int start, int length) throws SQLException {
        try {
            int blockLen = blockSize;
            int totalRead = 0;
            long ptr = position;
            long pos = position;
            int currLen;
            int offset;
            int paddingSize;
            do {
                currLen = length > blockLen ? blockLen : length;
                offset = (int) (pos % cipher.getBlockSize());
                currLen += offset;
                paddingSize = 0;
                if (currLen % cipher.getBlockSize() != 0) {
                    paddingSize = cipher.getBlockSize() - currLen % cipher.getBlockSize();
                    currLen = currLen + paddingSize;
                }

                seek(pos - offset);
                int count = delegate.read(cryptBuf, 0, currLen);
                // A partial trailing cipher block cannot be decrypted, so it is dropped.
                count -= count % cipher.getBlockSize();
                // Stops when a round yields no requested bytes, which is the end of the data.
                if (count > offset + paddingSize) {
                    cipher.decrypt(cryptBuf, 0, count, plainBuf, 0);
                    count -= offset + paddingSize;
                    System.arraycopy(plainBuf, offset, source, start, count);
                    start += count;
                    length -= count;
                    totalRead += count;
                    pos += count;
                } else {
                    break;
                }
            } while (length > 0);
            // Leaves the position just past the bytes actually read.
            seek(totalRead + ptr);
            return totalRead;
        } catch (SQLException e) {
            throw closeWithException(e);
        }
    }

    /**
     * Read-modify-write: the plaintext before and after the range in the same cipher blocks is
     * read back, so whole blocks are re-encrypted. The padding is recorded only when the write
     * reaches the end of the file.
     */
    public void write(byte[] source, int start, int length) throws SQLException {
        try {
            int blockLen = blockSize;
            int offset;
            int currLen;
            int orgLen = length;
            long ptr = position;
            long pos = position;
            byte paddingSize;
            boolean scaled = length() <= pos + length;
            byte needPadding = 0;
            while (length > 0) {
                currLen = length > blockLen ? blockLen : length;
                int buffLen = currLen;
                offset = (int) (pos % cipher.getBlockSize());
                currLen += offset;
                paddingSize = 0;
                needPadding = 0;
                if (currLen % cipher.getBlockSize() != 0) {
                    paddingSize = (byte) (cipher.getBlockSize() - currLen % cipher.getBlockSize());
                    needPadding = paddingSize;
                    currLen = currLen + paddingSize;
                }

                if (offset > 0) {
                    seek(pos - offset);
                    // read() moves the position, so each later step seeks again.
                    read(buf, 0, offset);
                }
                if (paddingSize > 0) {
                    seek(pos + buffLen);
                    read(buf, currLen - paddingSize, paddingSize);
                }
                System.arraycopy(source, start, buf, offset, buffLen);
                cipher.encrypt(buf, 0, currLen, cryptBuf, 0);
                seek(pos - offset);
                delegate.write(cryptBuf, 0, currLen);
                start += buffLen;
                length -= buffLen;
                pos += buffLen;
            }
            if (scaled)
                setHeaderFlag(needPadding);
            seek(ptr + orgLen);
        } catch (SQLException e) {
            throw closeWithException(e);
        }
    }

    protected void setLength(long length) throws SQLException {
        // Padding rounds the length up to a cipher block. With a 16-byte block, length 100 needs
        // 12, so the delegate becomes 100 + 1024 + 12 = 1136.
        byte needPadding = (byte) (length % cipher.getBlockSize());
        if (needPadding != 0)
            needPadding = (byte) (cipher.getBlockSize() - needPadding);
        setHeaderFlag(needPadding);
        delegate.setLength(length + BLOCK_SIZE + headerFlag);
    }

    protected long length() throws SQLException {
        // The logical length excludes the header and the stored padding.
        return delegate.length() - BLOCK_SIZE - headerFlag;
    }
}
