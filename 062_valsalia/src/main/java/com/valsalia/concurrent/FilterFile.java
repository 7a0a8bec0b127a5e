package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Stand-in for the encrypted-file filter. How the product encrypts its files is not in the first
 * commit, so no opened file is taken for an encrypted one (needsFilter is false) and a key set
 * for new files is refused rather than written as plain text; a FilterFile is never made.
 */
public class FilterFile extends ForwardingFile {
    public FilterFile(FileAccess file, String key) throws SQLException {
        super(file);
        throw unavailable();
    }

    public static boolean needsFilter(FileAccess file) {
        return false;
    }

    /**
     * The bytes a new file starts with: none without a key; a key is refused.
     */
    public static byte[] keyBytes(ConnectionOptions options) throws SQLException {
        if (options != null && options.key != null) {
            throw unavailable();
        }
        return new byte[0];
    }

    public int read(long position, byte[] buffer, int offset, int length) throws SQLException {
        return this.delegate.read(position, buffer, offset, length);
    }

    public void write(long position, byte[] buffer, int offset, int length) throws SQLException {
        this.delegate.write(position, buffer, offset, length);
    }

    private static SQLException unavailable() {
        return com.valsalia.global.ErrorFactory.create("Encrypted files are not available in this build.", 393216);
    }
}
