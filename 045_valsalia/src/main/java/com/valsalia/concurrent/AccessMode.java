package com.valsalia.concurrent;

/**
 * The modes a database or table is opened in, as the connection hands them: 1 to own it (pack),
 * 3 to change it, 6 to read it. The low bit marks the modes that write.
 */
public final class AccessMode {
    private AccessMode() {
    }

    /** Whether mode lets the opener write. */
    public static boolean isWrite(int mode) {
        return (mode & 1) != 0;
    }
}
