package com.valsalia.concurrent;

/** The encryption a database's files use: cipher code, key, and whether the key is stored. */
public class CryptParams {
    public int cipherType;
    public byte[] key;
    public boolean storeKey;
}
