package com.valsalia.concurrent;

/**
 * How a file is encrypted: the cipher (see CryptCipher), its key, and whether the header keeps
 * the key (encrypted) so the file opens without it.
 */
public class CryptSettings {
    public int cryptType;
    public byte[] key;
    public boolean storeKey;

    public CryptSettings(int cryptType, byte[] key, boolean storeKey) {
        this.cryptType = cryptType;
        this.key = key;
        this.storeKey = storeKey;
    }
}
