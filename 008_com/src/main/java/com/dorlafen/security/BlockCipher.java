package com.dorlafen.security;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

public abstract class BlockCipher {

	/** <p>DES 算法</p><br/> */
	public static final int DES = 1;

	/** <p>Triple DES 算法</p><br/> */
	public static final int TRIPLE_DES = 2;

	/** <p>Blowfish 算法</p><br/> */
	public static final int BLOWFISH = 3;

	/** <p>AES 算法</p><br/> */
	public static final int AES = 4;

	/**
	 * <p>解析数据包加密算法</p>
	 * @param st 数据包加密算法
	 * @return 数据包加密算法代码，未指定时为0
	 * @throws SQLException SQL异常
	 */
	public static int parseAlgorithm(String st) throws SQLException {
		if (st == null || st.length() == 0)
			return 0;

		if (st.equalsIgnoreCase("DES"))
			return DES;
		if (st.equalsIgnoreCase("TRIDES"))
			return TRIPLE_DES;
		if (st.equalsIgnoreCase("BLOWFISH"))
			return BLOWFISH;
		if (st.equalsIgnoreCase("AES"))
			return AES;
		else
			throw SqlErrors.create("Hasn't support " + st + " crypt method.",
					139264);
	}
	
	/**
	 * <p>加密从 <tt>offset0</tt> 开始的 <tt>cipherLen</tt> 个字节，
	 * 结果写入 <tt>text</tt> 的 <tt>offset1</tt> 位置起.</p>
	 * @param cipherText 待加密字节
	 * @param offset0 加密开始位置
	 * @param cipherLen 需加密字节长度
	 * @param text 输出字节
	 * @param offset1 输出开始位置
	 * @throws SQLException 
	 */
	public abstract void encryptBlocks(byte[] cipherText, int offset0, int cipherLen,
			byte[] text, int offset1) throws SQLException;

	/**
	 * <p>解密从 <tt>offset0</tt> 开始的 <tt>cipherLen</tt> 个字节，
	 * 结果写入 <tt>text</tt> 的 <tt>offset1</tt> 位置起.</p>
	 * @param cipherText 待解密字节
	 * @param offset0 解密开始位置
	 * @param cipherLen 需解密字节长度
	 * @param text 输出字节
	 * @param offset1 输出开始位置
	 * @throws SQLException 
	 */
	public abstract void decryptBlocks(byte[] cipherText, int offset0, int cipherLen,
			byte[] text, int offset1) throws SQLException;
	
	/**
	 * 返回块大小
	 * @return 块大小
	 */
	public int getBlockSize() {
		return 8;
	}

	/**
	 * 加密数据
	 * @param cipherText
	 *            待加密数据
	 * @param cipherLen
	 * @return 加密数据
	 * @throws SQLException
	 */
	public byte[] encrypt(byte[] cipherText, int offset, int cipherLen)
			throws SQLException {
		if (cipherText == null || cipherLen <= 0)
			return null;

		// Calculate buffer size
		byte padding = (byte) (cipherLen % getBlockSize() == 0 ? 0 : getBlockSize() - cipherLen
				% getBlockSize());
		byte[] cipher = new byte[cipherLen + padding + (padding > 0 ? 1 : 0)];
		if (padding > 0)
			cipher[cipher.length - 1] = padding;

		// If encrypt data does not match block boundry do padding
		byte[] src;
		int sBoff;

		if (padding > 0) {
			src = new byte[cipherLen + padding];
			System.arraycopy(cipherText, offset, src, 0, cipherLen);
			int req = -1;
			if (cipherLen > 0 && (cipherText[offset + cipherLen - 1] & 0x01) == 1)
				req = 0;
			for (int i = cipherLen; i < src.length; i++)
				src[i] = (byte) req;
			cipherLen += padding;
			sBoff = 0;
		} else {
			sBoff = offset;
			src = cipherText;
		}

		// Encrypt and send back
		encryptBlocks(src, sBoff, cipherLen, cipher, 0);
		return cipher;
	}

	/**
	 * 解密数据
	 * @param cipherText
	 *            待解密数据 
	 * @param cipherLen
	 * @return 解密数据
	 * @throws SQLException
	 */
	public byte[] decrypt(byte[] cipherText, int offset, int cipherLen)
			throws SQLException {
		if (cipherText == null || cipherLen <= 0)
			return null;

		// Calculate buffer size
		byte padding;
		if (cipherLen % getBlockSize() == 0) {
			padding = 0;
		} else {
			if (cipherLen % getBlockSize() != 1)
				throw SqlErrors.create(
						"An unexpected encrypt data block size: " + cipherLen,
						139264);
			else {
				padding = cipherText[offset + cipherLen - 1];
				cipherLen--;
			}
		}

		// Decrypt cipherText and write to byte array
		byte[] src = new byte[cipherLen];
		decryptBlocks(cipherText, offset, cipherLen, src, 0);

		// If there was padding remove it
		if (padding > 0)
			src = ArrayUtil.subBytes(src, 0, src.length - padding);
		return src;
	}

	/**
	 * <p>获得Block密码器实例</p>
	 * @param key 密钥
	 * @param algName 算法名
	 * @return 密码器实例
	 * @throws SQLException
	 */
	public final static BlockCipher getInstance(String key, String algName)
			throws SQLException {
		byte[] theKey = ByteFormatter.toBytes(key, "ISO8859_1");
		return getInstance(theKey, parseAlgorithm(algName));
	}

	/**
	 * <p>获得Block密码器实例</p>
	 * @param theKey 密钥 
	 * @param alg 算法代码
	 * @return 密码器实例，算法代码未知时为<tt>null</tt>
	 * @throws SQLException
	 */
	public final static BlockCipher getInstance(byte[] theKey, int alg)
			throws SQLException {
		if (theKey == null)
			theKey = JdbcTypes.EMPTY_BYTES;
		
		BlockCipher blockCipher = null;
		DesKey key0, key1;
		switch (alg) {
		case BlockCipher.DES:
			key0 = new DesKey(theKey, 0, theKey.length, false);
			blockCipher = new SingleDesCipher(key0);
			break;
		case BlockCipher.TRIPLE_DES:
			key0 = new DesKey(theKey, 0, theKey.length, false);
			key1 = new DesKey(theKey, 0, theKey.length / 2, false);
			blockCipher = new TripleDesCipher(key0, key1);
			break;
		case BlockCipher.BLOWFISH:
			blockCipher = new BlowfishCipher(theKey);
			break;
		case BlockCipher.AES:
			blockCipher = new AesCipher(theKey);
			break;
		}
		return blockCipher;
	}
}
