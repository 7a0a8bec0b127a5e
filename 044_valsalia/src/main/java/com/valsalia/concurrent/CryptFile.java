package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DataBlock;
import com.valsalia.global.SQLState;
import com.valsalia.global.SqlDateConverter;

import java.sql.SQLException;

/**
 * Decrypt data as you read file and encrypt data as you write file 
 */
public class CryptFile extends FilterAccess {

    private final static byte[] HEADER = "HXTT Crypt File\r".getBytes();
    private final static int BLOCK_SIZE = 1024;
    private final static int FORMAT_VERSION = 1;

    /**
     * How many bytes appended at the end of file.
     * The valid bytes of file length: CryptFile length={ real_length+block_size+pad }
     */
    private int pad = 0;
    /**
     * current logical position
     */
    private long position = 0;
    /**
     * related to the crypt method
     */
    private com.valsalia.security.CryptCodec cipher = null;
    /**
     * related to buffer size
     */
    private int chunkSize = BLOCK_SIZE;
    /**
     * buffer for assembling data before encryption
     */
    private byte[] cipherBuf;
    /**
     * buffer for raw data (loaded from file)
     */
    private byte[] rawBuf;
    /**
     * output buffer of the cipher
     */
    private byte[] plainBuf;


    /**
     * check if the file is cryptted
     */
    public final static boolean isCryptFile(FileAccessBase file) throws SQLException {
        if (file.readByteAt(0) == FORMAT_VERSION) {
            byte[] buf = new byte[HEADER.length];
            file.readInto(1, buf);
            return ArrayUtil.compare(buf, 0, HEADER) == 0;
        }
        return false;
    }

    /**
     * Create crypt header.
     */
    public final static byte[] newHeader(DataBlock key) throws SQLException {
        byte[] header = new byte[BLOCK_SIZE]; // real block
        header[0] = FORMAT_VERSION;
        ArrayUtil.copyInto(HEADER, header, 1);
        for ( int ii = 18; ii <= 23; ++ii) {
            header[ii] = (byte) (Math.random() * 256);// random filler
        }
        ByteUtil.writeNumber(key.length, header, 24, 1);
        for ( int i = 32; i <= 35; ++i) {
            header[i] = (byte) (Math.random() * 256);// random filler
        }

        // 1. check key

        // encrypt header for determining if password is correct
        com.valsalia.security.CryptCodec cipher = com.valsalia.security.CryptCodec.getInstance(key.data, key.length);
        byte pad = (byte) (HEADER.length % cipher.blockSize());
        cipher.encrypt(HEADER, 0, HEADER.length, header, 38); // 16:38~53

        // 2. store key information

        long time = SqlDateConverter.refreshMillis(); // salt
        ByteUtil.writeNumber(time, header, 56, 8);

        int nextOffset = 66; // new writing place

        if (key.dirty) { // store the key
            byte[] data = new byte[8 + HEADER.length];
            ByteUtil.writeNumber(time, data, 0, 8);
            ArrayUtil.copy(HEADER, 0, data, 8, HEADER.length);
            byte[] chiper_data = com.valsalia.security.CryptCodec.getInstance(data, key.length).
                           encryptBytes(key.data, 0, key.data.length);
            if (chiper_data.length > 960 - 2) {
                throw SQLState.SQLException("Inner Error: can't store such a long key.",
                                                139264);
            }
            ByteUtil.writeNumber(chiper_data.length, header, 64, 2); // 2 64:65
            ArrayUtil.copy(chiper_data, 0, header, 66, chiper_data.length);
            nextOffset += chiper_data.length;
        } // else: don't store crypter
        for ( int ii = nextOffset; ii <= 1023; ++ii) {
            header[ii] = (byte) (Math.random() * 256);
        }

        return header;
    }

    protected long toInnerOffset(long l) {
        return l + BLOCK_SIZE;
    }

    /**
     * set pad
     */
    private void setPad(byte pad) throws SQLException {
        if (this.pad != pad) {
            this.pad = pad;
            inner.seek(36); // pad position
            buffer[0] = pad;
            inner.write(buffer, 0, 1);
            inner.seek(toInnerOffset(position)); // back to current logical position
        }
    }

    /**
     * Decrypt a crypt file.
     */
    public CryptFile(FileAccessBase file, byte[] key) throws SQLException {
        super(file);

        /**
         * read header
         */
        byte[] header = new byte[BLOCK_SIZE];
        file.readInto(0, header);

        byte cipherIndex = header[24];

        pad = ByteUtil.readInt(header, 36, 1);// pad is in the first block
        int keyBytes = ByteUtil.readInt(header, 64, 2);
        if (keyBytes <= 0 || keyBytes > 960 - 2) {
            if (keyBytes != 0) { // error data found
                throw SQLState.SQLException("Inner Error: a corrupted key information.",
                                                139264);
            }
            if (key == null) { // if unknown key is used and there's no header info
                throw SQLState.SQLException("Failed to find a stored key.",
                                                139264);
            }
        }
        // get key info
        if (keyBytes > 0) { // stored key
            long time = ByteUtil.readLong(header, 56, 8);
            byte[] data = new byte[8 + HEADER.length];
            ByteUtil.writeNumber(time, data, 0, 8);
            ArrayUtil.copy(HEADER, 0, data, 8, HEADER.length);
            cipher = com.valsalia.security.CryptCodec.getInstance(data, cipherIndex);
            key = cipher.decryptBytes(header, 66, keyBytes);
        }

        /**
         * instance the decrypter
         */
        cipher = com.valsalia.security.CryptCodec.getInstance(key, cipherIndex);

        /**
         * check if password is correct
         */
        byte[] check = cipher.decryptBytes(header, 38, 16);

        if (ArrayUtil.compare(check, 0, HEADER) != 0) {
            throw SQLState.SQLException(
                    "Maybe you're using a wrong key for crypted file.", 139264);
        }

        chunkSize = BLOCK_SIZE / 8 * cipher.blockSize(); // 128 times of cipher block size
        cipherBuf = new byte[chunkSize + 2 * (cipher.blockSize())];
        rawBuf = new byte[cipherBuf.length];
        plainBuf = new byte[cipherBuf.length];

    }

    /**
     * set file position
     */
    public void seek(long pos) throws SQLException {
        if (position != pos) {
            try {
                inner.seek(toInnerOffset(pos));
                position = pos;
            } catch (SQLException ex) {
                throw closeWith(ex);
            }
        }
    }

    /**
     * read bytes
     * @return number of bytes read
     */
    public int read(byte[] buf, int off, int len) throws SQLException {

        try {
            int total = 0; // <= len
            long initPos = position;
            long pos = position;
            do {
                // read next chunk
                int chunk = len > chunkSize ? chunkSize : len;
                // prepare cipher text
                int preOff = (int) (pos % cipher.blockSize());
                int size = chunk + preOff;
                int suffix = 0;
                if (size % cipher.blockSize() != 0) {
                    suffix = cipher.blockSize() - size % cipher.blockSize();
                    size += suffix;
                }

                // read cipher text
                seek(pos - preOff);
                int read = inner.read(rawBuf, 0, size); // expected: size
                read = read - read % cipher.blockSize(); // shrink boundary for short block
                int tail = read < size ? pad : suffix; // file end holds pad bytes
                if (read > preOff + tail) { // something to copy?

                    // cipher -> plain
                    cipher.decrypt(rawBuf, 0, read, plainBuf, 0);
                    // plain -> dest buffer
                    int copy = read - (preOff + tail);
                    System.arraycopy(plainBuf, preOff, buf, off, copy);

                    // step ahead
                    off += copy;
                    len -= copy;
                    total += copy;
                    pos += copy;
                } else {
                    break; // no data feeds back!
                }

            } while (len > 0);

            // restore position
            seek(initPos + total);

            return total;

        } catch (SQLException ex) {
            throw closeWith(ex);
        }
    }

    /**
     * write bytes
     */
    public void write(byte[] buf, int off, int len) throws SQLException {
        try {
            int written = len; // for restoring position
            long initPos = position;
            long pos = position;
            byte suffix = 0;

            boolean extend = lengthNative() <= pos + len;

            while (len > 0) {
                // read next chunk
                int chunk = len > chunkSize ? chunkSize : len;
                int size = chunk;
                // prepare cipher text
                int preOff = (int) (pos % cipher.blockSize());

                size = chunk + preOff;
                suffix = 0;
                if (size % cipher.blockSize() != 0) {
                    suffix = (byte) (cipher.blockSize() - size % cipher.blockSize());
                    size += suffix;
                }

                if (preOff > 0) { // first chunk or it's a short block
                    seek(pos - preOff); // back to last chunk's end as this chunk's start
                    read(cipherBuf, 0, preOff);
                }
                // padding
                if (suffix > 0) {
                    seek(pos + chunk); // read the bytes following this chunk
                    read(cipherBuf, size - suffix, suffix);
                }

                // write to buffer
                System.arraycopy(buf, off, cipherBuf, preOff, chunk);

                // plain -> cipher
                cipher.encrypt(cipherBuf, 0, size, plainBuf, 0);

                // write out
                seek(pos - preOff);
                inner.write(plainBuf, 0, size);

                // step ahead
                off += chunk;
                len -= chunk;
                pos += chunk;
            }

            if (extend) { // re-calculate pad
                setPad(suffix);
            } // else: that's enough!

            seek(initPos + written); // original place

        } catch (SQLException ex) {
            throw closeWith(ex);
        }
    }

    /**
     * set physical file length
     */
    protected void setLengthNative(long len) throws SQLException {
        byte pad = (byte) (len % cipher.blockSize());
        if (pad != 0) {
            pad = (byte) (cipher.blockSize() - pad);
        } // else: block-fit file length
        setPad(pad);
        inner.setLengthNative(len + BLOCK_SIZE + this.pad);
    }

    /**
     * get physical file length
     */
    protected long lengthNative() throws SQLException {
        return inner.lengthNative() - BLOCK_SIZE - pad;
    }

}
