/*
 * Defines a block cipher base whose subclasses supply raw encrypt and decrypt over blocks of
 * getBlockSize bytes (8 here), and adds padding wrappers plus a factory. encryptWithPadding pads
 * input to a whole number of blocks and appends a padding-length byte; decryptWithPadding reads
 * that trailing byte back and trims the plaintext. The factory picks a subclass from an integer
 * type code.
 */
package com.valsalia.security;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * block encrypt/decrypt abstract class.
 */
public abstract class BlockCipher {
    public abstract void encrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut);

    public abstract void decrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut);

    /**
     * Encrypts len bytes of in starting at offset, padding them to a multiple of the block size.
     * 
     * @return the encrypted bytes, followed by one byte holding the padding length when padding was added;
     * null if in is null or len is not positive.
     */
    public byte[] encryptWithPadding(byte[] in, int offset, int len) throws SQLException {
        if (in == null || len <= 0) return null;
        byte padding;
        // Example with 8-byte blocks: len 13 gives padding 3, so fullBuf holds 16 cipher bytes
        // plus a final plain byte 3, 17 in all; len 16 gives padding 0 and exactly 16 bytes.
        if (len % getBlockSize() == 0) padding = 0;
        else padding = (byte) (getBlockSize() - len % getBlockSize());
        byte[] fullBuf = new byte[len + padding + (padding > 0 ? 1 : 0)];
        if (padding > 0) fullBuf[fullBuf.length - 1] = padding;
        byte[] input = in;
        int offin = offset;
        int nbyte = len;
        if (padding > 0) {
            input = new byte[len + padding];
            System.arraycopy(in, offset, input, 0, len);
            int fillByte = -1;
            // Fill bytes are 0xFF unless the last data byte is odd, then 0x00; decryptWithPadding
            // trims by the stored count, so it never reads the fill value back.
            if (len > 0 && ((in[offset + len - 1] & 1) == 1)) fillByte = 0;
            for (int i = len; i < input.length; i++) {
                input[i] = (byte) fillByte;
            }
            offin = 0;
            nbyte = len + padding;
        }
        encrypt(input, offin, nbyte, fullBuf, 0);
        return fullBuf;
    }

    public byte[] decryptWithPadding(byte[] out, int offset, int len) throws SQLException {
        if (out == null || len <= 0) return null;
        byte padding;
        if (len % getBlockSize() == 0) {
            padding = 0;
        } else if (len % getBlockSize() == 1) {
            padding = out[offset + len - 1];
            len = len - 1;
        } else throw SQLState.SQLException("An unexpected encrypt data block size: " + len, 139264);
        byte[] buf = new byte[len];
        decrypt(out, offset, len, buf, 0);
        if (padding > 0) buf = BinarySearch.subArray(buf, 0, buf.length - padding);
        return buf;
    }

    public int getBlockSize() {
        return 8;
    }

    public final static BlockCipher getInstance(final String key, final String encrypt_method) throws SQLException {
        return newInstance(CharsetUtil.getBytes(key, "ISO8859_1"), SQLState.getCryptMethod(encrypt_method));
    }

    public final static BlockCipher newInstance(byte[] key, final int encrypt_type) {
        // A null key falls back to Constants.DEFAULT_KEY, and an encrypt_type outside the listed
        // cases leaves the result null.
        if (key == null) key = Constants.DEFAULT_KEY;
        BlockCipher net1 = null;
        switch (encrypt_type) {
            case 3:
                net1 = new RawKeyCipher(key);
                break;
            case 2:
                CipherKey gKey = new CipherKey(key, 0, key.length, false);
                CipherKey subKey = new CipherKey(key, 0, key.length / 2, false);
                net1 = new TwoKeyCipher(gKey, subKey);
                break;
            case 1:
                net1 = new DES(new CipherKey(key, 0, key.length, false));
                break;
            default:
        }// end switch
        return net1;
    }
}
