package com.valsalia.security;

/**
 * An 8-byte DES key made from a key text of any length: its bytes are folded onto the eight
 * positions in turn.
 */
public class DESKey
{
	final byte[] key = new byte[8];

	public DESKey(byte[] keyBytes, int offset, int length, boolean checkParity)
	{
		for (int i = 0; i < length; i++)
			key[i % 8] ^= keyBytes[offset + i];
	}
}
