package com.valsalia.sql;

import com.valsalia.concurrent.AccessBase;

import java.sql.SQLException;

/**
 * Finds a byte pattern in a LOB stored in a file.
 */
class LobSearch {
    /**
     * The 1-based position in the LOB of length bytes at offset where pattern first appears at or
     * after the 1-based from, or -1.
     */
    static long position(AccessBase source, long offset, long length, byte[] pattern, long from)
            throws SQLException {
        if (from < 1 || pattern.length == 0 || from - 1 + pattern.length > length) return -1;
        byte[] data = new byte[(int) (length - (from - 1))];
        int read = 0;
        while (read < data.length) {
            int n = source.readAtRange(offset + from - 1 + read, data, read, data.length - read);
            if (n <= 0) break;
            read += n;
        }
        outer:
        for (int i = 0; i + pattern.length <= read; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return from + i;
        }
        return -1;
    }
}
