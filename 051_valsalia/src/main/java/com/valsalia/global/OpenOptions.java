package com.valsalia.global;

/**
 * Settings used when files are opened: buffer block size, encryption and lock wait time.
 */
public class OpenOptions {
    public int blockSize;
    public CipherSettings cipher;
    public int lockWaitTime;
}
