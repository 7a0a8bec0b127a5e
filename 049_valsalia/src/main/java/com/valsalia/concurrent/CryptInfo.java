package com.valsalia.concurrent;

/**
 * The encryption of a file: the cipher (SQLState.getCryptMethod's number), the key's bytes, and
 * whether the key is stored (encrypted) in the file's header.
 */
public class CryptInfo {
    public int cipherType;
    public byte[] key;
    public boolean storeKey;
}
