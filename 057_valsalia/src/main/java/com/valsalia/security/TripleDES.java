package com.valsalia.security;

/**
 * Two-key triple DES (encrypt with the first key, decrypt with the second, encrypt with the first)
 * in ECB mode, run by the JDK's DESede cipher.
 */
public class TripleDES extends JceBlockCipher
{
	public TripleDES(DESKey first, DESKey second)
	{
		super("DESede", keys(first, second));
	}

	private static byte[] keys(DESKey first, DESKey second)
	{
		byte[] keys = new byte[24];
		System.arraycopy(first.key, 0, keys, 0, 8);
		System.arraycopy(second.key, 0, keys, 8, 8);
		System.arraycopy(first.key, 0, keys, 16, 8);
		return keys;
	}
}
