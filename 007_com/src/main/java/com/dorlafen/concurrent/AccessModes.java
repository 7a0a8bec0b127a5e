package com.dorlafen.concurrent;

/** The access modes a table or file is opened in, as FileHandle reads them. */
public class AccessModes {
    /** A mode without the read-only bit writes. */
    public static boolean isWriteMode(int mode) {
        return (mode & FileHandle.READ_ONLY) == 0;
    }

    /** Modes 0 to 3 (shared, exclusive, read, write) hold a lock; append, truncate and close modes don't. */
    public static boolean isLocking(int mode) {
        return mode >= 0 && mode <= 3;
    }
}
