package com.valsalia.security;

/**
 * DES in ECB mode (the JDK's DES cipher).
 */
public class DES extends JceBlockCipher
{
	public DES(DESKey key)
	{
		super("DES", key.key);
	}
}
