package com.valsalia.storage;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IdGenerator;
import com.dorlafen.security.Cipher;
import java.sql.SQLException;

/**
 * Encrypted file stored behind a 1024-byte header.
 * <p/>
 * NOTE: <br>
 * All blocks count of this crypted file's disk forms will be round up to a
 * multiple of algorithm's block size. the padding (in bytes) will be stored in
 * the header at offset 36 for resizing this file.
 */
class CryptFile extends FilterChannel {
    /**
     * Crypt file magic.
     */
    private static final byte[] MAGIC = "HXTT Crypt File\r".getBytes();
    private static final int HEADER_SIZE = 1024;
    private static final int VERSION = 1;
    private int padding = 0;
    private long position = 0;
    private Cipher cipher = null;
    /**
     * the byte count of a block alway be a multiple of cipher algorithm block
     * size
     */
    private int blockSize = HEADER_SIZE;
    private byte[] staging;
    private byte[] readBuf;
    private byte[] outBuf;

    public static final boolean isCryptFile(PositionedStorage file)
            throws SQLException {
        // General check fail-fast
        if (file.readByteAt(0) == VERSION) {
            // Check magic string
            byte[] magic = new byte[MAGIC.length];
            file.readAt(1, magic);
            return ArrayUtil.sameBytes(magic, MAGIC);
        }
        return false;
    }

    public static final byte[] createHeader(ByteBlock keyStore)
            throws SQLException {
        int offset = 0;
        byte[] keyHash = new byte[HEADER_SIZE];
        // Version code, 1 byte
        keyHash[offset++] = VERSION;
        // Crypt file magic, MAGIC.length bytes
        ArrayUtil.copy(MAGIC, keyHash, offset);
        // Random filler, 6 bytes
        for (int j = 18; j <= 23; j++) {
            keyHash[j] = (byte) (Math.random() * 256);
        }
        // Cipher algorithm, 1 byte
        ByteUtil.writeInt(keyStore.length, keyHash, 24, 1);
        // Random filler, 4 bytes
        for (int j = 32; j <= 35; j++) {
            keyHash[j] = (byte) (Math.random() * 256);
        }
        Cipher cipher = Cipher.create(keyStore.data, keyStore.length);
        byte padding;
        padding = (byte) (MAGIC.length % cipher.blockSize());
        // Encrypted magic, used to verify the key on open
        cipher.encryptBlocks(MAGIC, 0, MAGIC.length, keyHash, 38);
        // 8bytes 特征唯一ID
        long uid = IdGenerator.nextId();
        ByteUtil.writeLong(uid, keyHash, 56, 8);
        offset = 66;
        // 2bytes 加密密钥长度, followed by the encrypted key
        if (keyStore.ready) {
            byte[] temp1 = new byte[8 + MAGIC.length];
            ByteUtil.writeLong(uid, temp1, 0, 8);
            ArrayUtil.copy(MAGIC, 0, temp1, 8, MAGIC.length);
            cipher = Cipher.create(temp1, keyStore.length);
            byte[] temp2 = cipher.encrypt(keyStore.data, 0, keyStore.data.length);
            if (temp2.length > 958) {
                throw ErrorFactory.create(
                        "Inner Error: can't store such a long key.",
                        139264);
            }
            ByteUtil.writeInt(temp2.length, keyHash, 64, 2);
            ArrayUtil.copy(temp2, 0, keyHash, offset, temp2.length);
            offset += temp2.length;
        }
        // 填充剩余空白
        for (int j = offset; j <= 1023; j++) {
            keyHash[j] = (byte) (Math.random() * 256);
        }
        return keyHash;
    }

    @Override
    protected long physicalOffset(long file) {
        return file + HEADER_SIZE;
    }

    private void setPadding(byte padding) throws SQLException {
        if (this.padding != padding) {
            this.padding = padding;
            inner.seek(36);
            scratch[0] = padding;
            inner.write(scratch, 0, 1);
            inner.seek(position + HEADER_SIZE);
        }
    }

    public CryptFile(PositionedStorage raw, byte[] key) throws SQLException {
        super(raw);
        byte[] keyHash = new byte[HEADER_SIZE];
        raw.readAt(0, keyHash);
        byte algorithm = keyHash[24];
        padding = ByteUtil.readInt(keyHash, 36, 1);
        int buf = ByteUtil.readInt(keyHash, 64, 2);
        if ((buf <= 0 || buf > 958) && buf != 0) {
            throw ErrorFactory.create(
                    "Inner Error: a corrupted key information.",
                    139264);
        }
        if (buf > 0) {
            // The stored key is encrypted with the file's unique id and magic
            long file = ByteUtil.readLong(keyHash, 56, 8);
            byte[] temp = new byte[8 + MAGIC.length];
            ByteUtil.writeLong(file, temp, 0, 8);
            ArrayUtil.copy(MAGIC, 0, temp, 8, MAGIC.length);
            cipher = Cipher.create(temp, algorithm);
            key = cipher.decrypt(keyHash, 66, buf);

        } else if (key == null) {
            throw ErrorFactory.create("Failed to find a stored key.",
                    139264);
        }
        cipher = Cipher.create(key, algorithm);
        byte[] temp = cipher.decrypt(keyHash, 38, MAGIC.length);
        if (!ArrayUtil.sameBytes(temp, MAGIC)) {
            throw ErrorFactory.create(
                    "Maybe you're using a wrong key for crypted file.",
                    139264);
        }
        blockSize = cipher.blockSize() * 128;
        staging = new byte[blockSize + cipher.blockSize() * 2];
        readBuf = new byte[staging.length];
        outBuf = new byte[staging.length];
    }

    @Override
    public void seek(long offset) throws SQLException {
        if (position != offset) {
            try {
                inner.seek(offset + HEADER_SIZE);
                position = offset;
            } catch (SQLException e) {
                throw chainClose(e);
            }
        }
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws SQLException {
        try {
            int saveCount = 0;
            int theLen;
            long saveOff = position, clean = position;
            int gen = 0, blockPos = 0;
            do {
                theLen = (length > blockSize ? blockSize : length);
                // offset of the current position inside its cipher block
                blockPos = (int) (clean % cipher.blockSize());
                gen = theLen + blockPos;
                int padLength = 0;
                // round the read up to whole cipher blocks
                if (gen % cipher.blockSize() != 0) {
                    padLength = cipher.blockSize() - gen % cipher.blockSize();
                    gen += padLength;
                }
                seek(clean - blockPos);
                int alloc = inner.read(readBuf, 0, gen);
                // only whole blocks can be decrypted
                alloc -= alloc % cipher.blockSize();
                // the stored data ends padding bytes before the end of its last block
                int i = (int) Math.min(theLen, Math.min(alloc - blockPos, rawSize() - clean));
                if (i <= 0) {
                    break;
                }
                cipher.decryptBlocks(readBuf, 0, alloc, outBuf, 0);
                System.arraycopy(outBuf, blockPos, buf, offset, i);
                offset += i;
                length -= i;
                saveCount += i;
                clean += i;
            } while (length > 0);
            seek(saveOff + saveCount);
            return saveCount;
        } catch (SQLException e) {
            throw chainClose(e);
        }
    }

    @Override
    public void write(byte[] buf, int offset, int length) throws SQLException {
        try {
            int total = length;
            long start = position, originalLen = position;
            int theLen, i, blockPos, saveOff, dirty;
            byte padLength;
            // writing up to or past the end changes the stored padding
            boolean marked = rawSize() <= originalLen + length;
            padLength = 0;
            while (length > 0) {
                theLen = (length > blockSize ? blockSize : length);
                i = theLen;
                // offset of the current position inside its cipher block
                blockPos = (int) (originalLen % cipher.blockSize());
                saveOff = blockPos;
                saveOff += i;
                dirty = saveOff;
                padLength = 0;
                // round the write up to whole cipher blocks
                if (saveOff % cipher.blockSize() != 0) {
                    padLength = (byte) (cipher.blockSize() - saveOff
                            % cipher.blockSize());
                    dirty += padLength;
                }
                // keep the existing plain bytes of the partial blocks
                if (blockPos > 0) {
                    seek(originalLen - blockPos);
                    read(staging, 0, blockPos);
                }
                if (padLength > 0) {
                    seek(originalLen + i);
                    read(staging, dirty - padLength, padLength);
                }
                System.arraycopy(buf, offset, staging, blockPos, i);
                cipher.encryptBlocks(staging, 0, dirty, outBuf, 0);
                seek(originalLen - blockPos);
                inner.write(outBuf, 0, dirty);
                offset += i;
                length -= i;
                originalLen += i;
                // the padding is kept current, as the next block's reads rely on it
                if (marked) {
                    setPadding(padLength);
                }
            }
            seek(start + total);
        } catch (SQLException e) {
            throw chainClose(e);
        }
    }

    @Override
    protected void truncate(long size) throws SQLException {
        byte padLength = (byte) (size % cipher.blockSize());
        if (padLength != 0) {
            padLength = (byte) (cipher.blockSize() - padLength);
        }
        setPadding(padLength);
        inner.truncate(size + HEADER_SIZE + padding);
    }

    @Override
    protected long rawSize() throws SQLException {
        return inner.rawSize() - HEADER_SIZE - padding;
    }
}
