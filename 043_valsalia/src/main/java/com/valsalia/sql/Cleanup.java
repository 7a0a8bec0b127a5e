package com.valsalia.sql;

/**
 * Releases a cursor whose table failed to open, the errors of closing it dropped so that the
 * first error is the one reported.
 */
public final class Cleanup {
    private Cleanup() {
    }

    public static void release(FileTable table, int code) {
        try {
            table.close(code);
        } catch (java.sql.SQLException ignored) {
            // the caller rethrows the error that made it release the table
        }
    }
}
