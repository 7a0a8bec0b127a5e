package com.valsalia.concurrent;

/**
 * How a connection encrypts its files: the key, the cipher (BlockCipher.newInstance's type) and
 * whether the key is stored, signed, in each file's header.
 */
public class CryptOption {
    public byte[] key;
    public int algorithm;
    public boolean storeKey;
}
