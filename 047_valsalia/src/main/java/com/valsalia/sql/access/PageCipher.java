package com.valsalia.sql.access;

import com.valsalia.global.BigEndianWriter;

class PageCipher {
	
	/** 用于加密/解密数据页面的密码器 */
	com.valsalia.security.StreamCipher cipher;
	
	/** 用于构造实际密钥的原始密钥数据 */
	private final byte key[];
	
	/** 混入页号后的密钥缓存 */
	private byte keyBuffer[];
	/** 加密/解密后的数据缓存 */
	byte output[];
	
	
	
	{
		cipher = new com.valsalia.security.StreamCipher();
	}
	
	protected PageCipher(int keyLength, byte[] key) {
		this.output = new byte[keyLength];
		this.key = key;
		this.keyBuffer = new byte[this.key.length];
	}
	
	/** 把页号写入密钥副本, 并与原始密钥异或 */
	private void mixPageIdIntoKey(byte[] src, int from, int pageId) {
		// src must fit in keyBuffer. E.g. page 258 writes 02 01 00 00 into bytes 0-3, which are
		// then XORed with the key, so each page gets its own key.
		System.arraycopy(src, 0, keyBuffer, 0, src.length);
		
		BigEndianWriter.writeInt(pageId, keyBuffer, from, 4);
		for (int i = from, to = from + 4; i < to; i++)
			keyBuffer[i] ^= src[i];
	}
	
	
	/** 用页号生成密钥, 重置编/解密器后就地加密/解密数据
	 */
	protected void encryptPageInPlace(int pageNum, byte[] data, int startIdx) {
		mixPageIdIntoKey(this.key, 0, pageNum);
		cipher.setKey(keyBuffer);	
		cipher.process(data, startIdx, data.length);
	}
	
	/** 用页号生成密钥, 重置编/解密器后把加密/解密结果写入输出缓存
	 */
	protected byte[] encryptPage(int pageNum, byte[] data, int from) {
		mixPageIdIntoKey(this.key, 0, pageNum);
		// 下面是对新数据缓存进行加密/解密
		cipher.setKey(keyBuffer);
		cipher.process(data, from, data.length, output, 0);
		// The same output array is returned on every call, so the next call overwrites it.
		return output;
	}

}
