package com.valsalia.archive;

/**
 * How the files are encrypted: the crypt method, its key, and whether the key is stored in the
 * file's header.
 */
public class CryptSettings {
    public int method;
    public byte[] key;
    public boolean storeKey;
}
