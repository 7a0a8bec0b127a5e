package com.valsalia.security;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A BlockCipher in ECB mode without padding, run by the JDK's cipher of the given algorithm.
 */
abstract class JceBlockCipher extends BlockCipher
{
	private final Cipher encryptor;

	private final Cipher decryptor;

	JceBlockCipher(String algorithm, byte[] key)
	{
		try
		{
			SecretKeySpec spec = new SecretKeySpec(key, algorithm);
			encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			encryptor.init(Cipher.ENCRYPT_MODE, spec);
			decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			decryptor.init(Cipher.DECRYPT_MODE, spec);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public void encrypt(byte[] in, int inOffset, int length, byte[] out, int outOffset)
	{
		run(encryptor, in, inOffset, length, out, outOffset);
	}

	public void decrypt(byte[] in, int inOffset, int length, byte[] out, int outOffset)
	{
		run(decryptor, in, inOffset, length, out, outOffset);
	}

	/** One 8-byte block, encrypted. */
	protected long encryptBlock(long block)
	{
		return runBlock(encryptor, block);
	}

	/** One 8-byte block, decrypted. */
	protected long decryptBlock(long block)
	{
		return runBlock(decryptor, block);
	}

	/** ECB keeps no state between blocks: nothing to reset. */
	public void reset()
	{
	}

	private long runBlock(Cipher cipher, long block)
	{
		byte[] bytes = new byte[8];
		LongBytes.writeLong(block, bytes, 0);
		run(cipher, bytes, 0, 8, bytes, 0);
		return LongBytes.readLong(bytes, 0);
	}

	private static void run(Cipher cipher, byte[] in, int inOffset, int length, byte[] out, int outOffset)
	{
		synchronized (cipher)
		{
			try
			{
				cipher.doFinal(in, inOffset, length, out, outOffset);
			}
			catch (GeneralSecurityException e)
			{
				throw new IllegalArgumentException(e);
			}
		}
	}
}
