package com.valsalia.concurrent;

/**
 * How a database's files are encrypted: the cipher (a BlockCipher algorithm number), the key,
 * and whether the key is stored in each file's header.
 */
public class CryptInfo {
    public int algorithm;
    public byte[] key;
    public boolean storeKey;
}
