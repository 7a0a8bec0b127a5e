package com.valsalia.concurrent;

/**
 * Encryption settings of a connection: the cipher (a SQLState crypt method), the key and whether
 * the key is stored, encrypted, in each file's header.
 */
public class BaseResultSet {
    public int cryptType;
    public byte[] cryptKey;
    public boolean storeKey;
}
