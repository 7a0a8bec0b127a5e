package com.valsalia.global;

/**
 * Settings used when files are opened: buffer block size, encryption, lock wait time and data
 * directory.
 */
public class OpenOptions {
    public int blockSize;
    public CipherSettings cipher;
    public int lockWaitTime;
    /** Directory of the database's own files. */
    public String dataPath;

    public OpenOptions() {
    }

    /** A null lockWaitTime leaves no wait. */
    public OpenOptions(int blockSize, CipherSettings cipher, String dataPath, Integer lockWaitTime) {
        this.blockSize = blockSize;
        this.cipher = cipher;
        this.dataPath = dataPath;
        this.lockWaitTime = lockWaitTime == null ? 0 : lockWaitTime;
    }
}
