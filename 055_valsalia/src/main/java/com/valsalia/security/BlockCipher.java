/*
 * Abstract base for block ciphers working on fixed-size blocks, which are 8 bytes unless
 * getBlockSize is overridden. Subclasses supply raw encrypt and decrypt over array ranges.
 * encryptPadded and decryptPadded wrap these so any length can be used: data is padded to a whole
 * block and one trailing byte records the pad count. decryptPadded uses the length remainder to
 * tell whether that count byte is present. The static factories pick a subclass from a numeric
 * algorithm code, or from an algorithm name plus a string key that is converted to bytes first.
 */
package com.valsalia.security;

import com.valsalia.global.SQLState;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * 分组加解密基础类
 */
public abstract class BlockCipher {
    /**
     * 加密方法
     *
     * @param input        原始数据
     * @param iStart       原始数据开始位置
     * @param iLen         原始数据长度
     * @param result       加密结果数据
     * @param iResultStart 存放加密结果的开始位置
     */
    public abstract void encrypt(byte[] input, int iStart, int iLen, byte[] result, int iResultStart);

    /**
     * 解密方法
     *
     * @param input        加密过数据
     * @param iStart       加密过数据开始位置
     * @param iLen         加密过数据长度
     * @param result       解密结果数据
     * @param iResultStart 存放解密结果的开始位置
     */
    public abstract void decrypt(byte[] input, int iStart, int iLen, byte[] result, int iResultStart);

    /**
     * 填充加密
     * 数据长度不是分组大小的整数倍时补齐分组，并在结果末尾追加一个字节记录填充长度
     *
     * @param data   原始数据
     * @param iStart 原始数据开始位置
     * @param iLen   原始数据长度
     * @return 加密结果
     */
    public byte[] encryptPadded(byte[] data, int iStart, int iLen) throws SQLException {
        if (data == null || iLen <= 0) {
            return null;
        }
        // Bytes needed to reach the next block boundary; with block size 8, iLen 13 gives 13 % 8 =
        // 5 and padLen 3, while iLen 16 gives 0.
        byte padLen = (iLen % getBlockSize() == 0) ? (byte) 0 : (byte) (getBlockSize() - (iLen % getBlockSize()));
        // The count byte is added only when padding was added, so 13 input bytes give 13 + 3 + 1 =
        // 17 output bytes and 16 give exactly 16; that remainder of 1 is what decryptPadded tests
        // for.
        byte[] result = new byte[iLen + padLen + (padLen > 0 ? 1 : 0)];
        if (padLen > 0) {
            result[result.length - 1] = padLen;
        }
        // With no padding the caller's array and offset are encrypted directly; with padding a
        // zero-based copy of length iLen + padLen is built and iStart/iLen are repointed at it.
        byte[] buffer = data;
        int iTmpLen = iLen;
        if (padLen > 0) {
            buffer = new byte[iLen + padLen];
            System.arraycopy(data, iStart, buffer, 0, iLen);
            // 填充字节的最低位与最后一个数据字节的最低位相反
            byte fill = -1;
            if (iLen > 0) {
                // Fill is 0 when the last data byte is odd and -1 (all bits set) when it is even,
                // so each fill byte's low bit differs from that last byte.
                if ((data[iStart + iTmpLen - 1] & 1) == 1) {
                    fill = 0;
                }
            }
            for (int k = iTmpLen; k < buffer.length; k++) {
                buffer[k] = fill;
            }
            iStart = 0;
            iLen = buffer.length;
        }
        // Writes the block-aligned range to the start of result, leaving the final count byte, if
        // any, untouched.
        encrypt(buffer, iStart, iLen, result, 0);
        return result;
    }

    /**
     * 填充解密
     *
     * @param data   加密过数据
     * @param iStart 加密过数据开始位置
     * @param iLen   加密过数据长度
     * @return 解密结果
     */
    public byte[] decryptPadded(byte[] data, int iStart, int iLen) throws SQLException {
        if (data == null || iLen <= 0) {
            return null;
        }
        byte padLen = 0;
        // Remainder 0 means no padding; 1 means the last byte is the pad count and is excluded
        // from decryption; any other remainder cannot come from encryptPadded and raises an
        // exception.
        if (iLen % getBlockSize() == 0) {
            padLen = 0;
        } else if (iLen % getBlockSize() == 1) {
            // For 17 bytes the count is read from byte 16 (3 in the earlier example) and only the
            // first 16 bytes are decrypted.
            padLen = data[iStart + iLen - 1];
            iLen--;
        } else {
            throw SQLState.SQLException("An unexpected encrypt data block size: " + iLen, 139264);
        }
        byte[] result = new byte[iLen];
        decrypt(data, iStart, iLen, result, 0);
        // 有填充则去除填充字节
        if (padLen > 0) {
            // Drops padLen fill bytes from the end, so 16 decrypted bytes with padLen 3 give back
            // the original 13.
            result = ArrayUtil.copyRange(result, 0, result.length - padLen);
        }
        return result;
    }

    /**
     * Both padded methods derive their padding from this value; a subclass can override it.
     */
    public int getBlockSize() {
        return 8;
    }

    /**
     * 按名称获取分组密码实例
     */
    public final static BlockCipher getInstanceFromName(String key, String algorithm) throws SQLException {
        // The key string becomes bytes through ISO8859_1, one byte per char, and the algorithm
        // name is mapped to the numeric code getInstance switches on.
        byte[] keyBuf = StringCodec.encode(key, "ISO8859_1");
        return BlockCipher.getInstance(keyBuf, SQLState.getCryptMethod(algorithm));
    }

    /**
     * 获取分组密码实例
     *
     * @param keyBuf    密码字节数组
     * @param algorithm 加密算法
     */
    public final static BlockCipher getInstance(byte[] keyBuf, int algorithm) {
        // A null key is replaced by RemoteConstants.EMPTY_BYTES so the constructors below always
        // receive an array.
        keyBuf = (keyBuf == null) ? RemoteConstants.EMPTY_BYTES : keyBuf;
        BlockCipher result = null;
        switch (algorithm) {
            case 1:
                result = new DES(new DESKey(keyBuf, 0, keyBuf.length, false));
                break;
            case 2:
                // The second DES key covers only the first keyBuf.length / 2 bytes, e.g. 8 of a
                // 16-byte key, while the first uses the full array.
                result = new TripleDES(
                        new DESKey(keyBuf, 0, keyBuf.length, false),
                        new DESKey(keyBuf, 0, keyBuf.length / 2, false));
                break;
            case 3:
                Blowfish myBlowfish = new Blowfish(keyBuf);
                result = myBlowfish;
                break;
            // Unknown codes give null rather than an exception, so callers must check the result.
            default:
                result = null;
                break;
        }
        return result;
    }
}
