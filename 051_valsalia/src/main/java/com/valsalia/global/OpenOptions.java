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
    public java.io.File directory;
    /** Path the database was opened on, before it is resolved to directory. */
    public String path;
    /** Character set of the stored text. */
    public String encoding;
    /** Set when the tables are text files. */
    public boolean textMode;

    public OpenOptions() {
    }

    /** A null lockWaitTime leaves no wait. */
    public OpenOptions(int blockSize, CipherSettings cipher, java.io.File directory, Integer lockWaitTime) {
        this.blockSize = blockSize;
        this.cipher = cipher;
        this.directory = directory;
        this.lockWaitTime = lockWaitTime == null ? 0 : lockWaitTime;
    }

    /** The property name as a boolean ("true" in any case), or defaultValue when it is not set. */
    public static boolean getBoolean(java.util.Properties properties, String name, boolean defaultValue) {
        String value = properties.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
