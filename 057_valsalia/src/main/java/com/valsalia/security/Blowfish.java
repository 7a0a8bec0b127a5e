package com.valsalia.security;

/**
 * Blowfish in ECB mode (the JDK's Blowfish cipher); an empty key text is taken as one zero byte.
 */
public class Blowfish extends JceBlockCipher
{
	public Blowfish(byte[] key)
	{
		super("Blowfish", key.length == 0 ? new byte[1] : key);
	}
}
