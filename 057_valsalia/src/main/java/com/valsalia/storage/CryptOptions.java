package com.valsalia.storage;

/**
 * The cipher a database's files are encrypted with: method as SQLState.getCryptMethod gives it,
 * the key's bytes, and whether the key is stored with the files.
 */
public class CryptOptions
{
	public int method;

	public byte[] key;

	public boolean storeKey;
}
