package com.valsalia.global;

/**
 * How a file is encrypted: the key, the algorithm number and whether the key is stored
 * (itself encrypted) in the file header.
 */
public class CipherSettings {
    public byte[] key;
    public int algorithm;
    public boolean storeKey;
}
